package com.selnerio.jdbc;

import java.awt.Image;
import java.beans.BeanInfo;

/**
 * Reuses the parent's descriptors with the XA data source's bean class, type name and icons.
 */
public class SelnerioXADataSourceBeanInfo extends SelnerioDataSourceBeanInfo {
    private static Class beanClass;

    /**
     * Returns the bean class.
     *
     * @return  The SelnerioXADataSource class
     */
    protected final Class getBeanClass() {
        // This class's own static cache, kept separate from the parent's field of the same name.
        if (beanClass== null)
            beanClass = SelnerioXADataSource.class;
        return beanClass;
    }

    /**
     * Returns "XADataSource".
     *
     * @return  String: XADataSource
     */
    protected final String getBeanTypeName() {
        return "XADataSource";
    }

    /**
     * Returns an icon for the DataSource bean.
     *
     * @param   iconType    Java.beans.BeanInfo
     * @return  Image       The icon image
     */
    public Image getIcon(int iconType) {
        if (iconType == BeanInfo.ICON_COLOR_16x16)  {
            return loadImage("mxa16r.gif");
        }
        if (iconType == BeanInfo.ICON_COLOR_32x32)  {
            return loadImage("mxa32r.gif");
        }
        if (iconType == BeanInfo.ICON_MONO_16x16)  {
            return loadImage("mxa16b.gif");
        }
        if (iconType == BeanInfo.ICON_MONO_32x32)  {
            return loadImage("mxa32b.gif");
        }
        return null;
    }


}
