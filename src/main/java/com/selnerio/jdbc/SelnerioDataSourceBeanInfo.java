package com.selnerio.jdbc;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Describes SelnerioDataSource to bean tools. Subclasses override getBeanClass, getBeanTypeName and
 * getIcon, and the methods below pick those overrides up.
 */
public class SelnerioDataSourceBeanInfo extends SimpleBeanInfo {
    private static Class beanClass;

    /**
     * Returns the bean class.
     *
     * @return  The SelnerioDataSource class
     */
    protected Class getBeanClass() {
        if (beanClass== null)
            beanClass = SelnerioDataSource.class;
        return beanClass;
    }

    /**
     * Returns "DataSource".
     *
     * @return  DataSource
     */
    protected String getBeanTypeName() {
        return "DataSource";
    }

    /**
     * Returns an icon for the SelnerioDataSource bean.
     *
     * @param   iconType    Java.beans.BeanInfo
     * @return  Image       The icon image
     */
    public Image getIcon(int iconType) {
        if (iconType == BeanInfo.ICON_COLOR_16x16)  {
            return loadImage("m16r.gif");
        }
        if (iconType == BeanInfo.ICON_COLOR_32x32)  {
            return loadImage("m32r.gif");
        }
        if (iconType == BeanInfo.ICON_MONO_16x16)  {
            return loadImage("m16b.gif");
        }
        if (iconType == BeanInfo.ICON_MONO_32x32)  {
            return loadImage("m32b.gif");
        }
        return null;
    }

    /**
     * Get the BeanDescriptor for the SelnerioDataSource bean.
     * @return A BeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        // Uses the overridden getBeanClass and getBeanTypeName, so subclasses get a matching
        // descriptor.
        BeanDescriptor bd = new BeanDescriptor(getBeanClass());
        bd.setShortDescription(new StringBuffer().append("Socket based ").append(getBeanTypeName()).append(" for Selnerio SQL").toString());
        return bd;
    }

    /**
     * Get the property definitions for exposing SelnerioDataSource specific properties.
     * @return An array of PropertyDescriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // Each property needs a public getter and setter on the bean class, or an
        // IntrospectionException is thrown.
        try {
            PropertyDescriptor at1 = new PropertyDescriptor("description", getBeanClass());
            PropertyDescriptor at2 = new PropertyDescriptor("serverName", getBeanClass());
            PropertyDescriptor at3 = new PropertyDescriptor("portNumber", getBeanClass());
            PropertyDescriptor at4 = new PropertyDescriptor("databaseName", getBeanClass());
            PropertyDescriptor at5 = new PropertyDescriptor("user", getBeanClass());
            PropertyDescriptor at6 = new PropertyDescriptor("password", getBeanClass());
            // Protocol is hidden because networkProtocol exposes the same field under a second
            // name.
            PropertyDescriptor at7 = new PropertyDescriptor("protocol", getBeanClass());
            PropertyDescriptor at8 = new PropertyDescriptor("networkProtocol", getBeanClass());
            PropertyDescriptor at9 = new PropertyDescriptor("service", getBeanClass());
            at1.setShortDescription(new StringBuffer().append("Description of the ").append(getBeanTypeName()).toString());
            at2.setShortDescription("Host name of Selnerio SQL server");
            at2.setDisplayName("host name");
            at3.setShortDescription("Port number that the server listens to");
            at3.setDisplayName("port number");
            at4.setShortDescription("Name of the database");
            at4.setDisplayName("database name");
            at4.setPreferred(true);
            at5.setShortDescription("Selnerio SQL database user name");
            at5.setPreferred(true);
            at6.setShortDescription("Selnerio SQL database password");
            at6.setDisplayName("password");
            at7.setShortDescription("Protocol to use when connecting via mimcomm JNI library");
            at7.setHidden(true);
            at8.setShortDescription("Protocol to use when connecting via mimcomm JNI library");
            at9.setShortDescription("Service to connect to. Overrides the port number field.");
            PropertyDescriptor[] props = {at1, at2, at3, at4, at5, at6, at7, at8, at9};
            return props;
        } catch(IntrospectionException e) {
            // An introspection failure here means the property names and accessors do not match.
            // It surfaces as an unchecked Error because a PropertyDescriptor array cannot signal
            // it.
            throw new Error(e.toString());
        }
    }
}
