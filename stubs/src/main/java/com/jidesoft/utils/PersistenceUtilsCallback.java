// Stand-in for the vendor's persistence callbacks: hooks called with each element saved or loaded and the object it is for.
package com.jidesoft.utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public interface PersistenceUtilsCallback {
    interface Save {
        void save(Document document, Element element, Object object);
    }

    interface Load {
        void load(Document document, Element element, Object object);
    }
}
