package com.selnerio.jdbc;

import java.awt.Image;
import java.beans.BeanInfo;

/**
 * Reuses the parent's descriptors with the pool data source's bean class, type name and icons.
 */
public class SelnerioConnectionPoolDataSourceBeanInfo extends SelnerioDataSourceBeanInfo {
    /**
     * This field is separate from the parent's static field, so each BeanInfo subclass caches its
     * own class.
     */
    private static Class beanClass;

    /**
     * Returns the bean class.
     *
     * @return  The SelnerioConnectionPoolDataSource class
     */
    protected final Class getBeanClass() {
        // The getIcon method returns null for any icon type other than the four standard BeanInfo
        // constants.
        if (beanClass== null)
            beanClass = SelnerioConnectionPoolDataSource.class;
        return beanClass;
    }

    /**
     * Returns "ConnectionPoolDataSource".
     *
     * @return  String: ConnectionPoolDataSource
     */
    protected final String getBeanTypeName() {
        return "ConnectionPoolDataSource";
    }

    /**
     * Returns an icon for the DataSource bean.
     *
     * @param   iconType    Java.beans.BeanInfo
     * @return  Image       The icon image
     */
    public Image getIcon(int iconType) {
        if (iconType == BeanInfo.ICON_COLOR_16x16)  {
            return loadImage("mcp16r.gif");
        }
        if (iconType == BeanInfo.ICON_COLOR_32x32)  {
            return loadImage("mcp32r.gif");
        }
        if (iconType == BeanInfo.ICON_MONO_16x16)  {
            return loadImage("mcp16b.gif");
        }
        if (iconType == BeanInfo.ICON_MONO_32x32)  {
            return loadImage("mcp32b.gif");
        }
        return null;
    }


}
