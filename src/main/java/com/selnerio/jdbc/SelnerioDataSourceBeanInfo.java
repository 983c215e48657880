/*
 * Supplies bean-tool metadata for the data source: a descriptor, per-type icons and nine property
 * descriptors, each built from the accessor names on the bean class.
 */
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
    /**
     * Filled on the first getBeanClass call; each subclass shown declares its own private static
     * copy, so their cached classes never mix.
     */
    private static Class beanClass;

    /**
     * Returns the bean class.
     *
     * @return  The SelnerioDataSource class
     */
    protected Class getBeanClass() {
        // This is not synchronized; concurrent first calls would both store the same class, so the
        // returned value is the same either way.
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
        // Each icon type maps to its own image resource; SimpleBeanInfo.loadImage returns null
        // when the resource cannot be read.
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
        // Any other iconType gets no icon.
        return null;
    }

    /**
     * Get the BeanDescriptor for the SelnerioDataSource bean.
     * @return A BeanDescriptor
     */
    public BeanDescriptor getBeanDescriptor() {
        // getBeanClass and getBeanTypeName dispatch to the subclass override, so for the XA bean
        // info this reads "Socket based XADataSource for Selnerio SQL".
        BeanDescriptor bd = new BeanDescriptor(getBeanClass());
        bd.setShortDescription("Socket based " + getBeanTypeName() + " for Selnerio SQL");
        return bd;
    }

    /**
     * Get the property definitions for exposing SelnerioDataSource specific properties.
     * @return An array of PropertyDescriptors.
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Each PropertyDescriptor looks up getX and setX on the bean class by property name,
            // so "portNumber" needs getPortNumber and setPortNumber; a missing accessor throws
            // IntrospectionException.
            PropertyDescriptor description = new PropertyDescriptor("description", getBeanClass());
            PropertyDescriptor serverName = new PropertyDescriptor("serverName", getBeanClass());
            PropertyDescriptor portNumber = new PropertyDescriptor("portNumber", getBeanClass());
            PropertyDescriptor databaseName = new PropertyDescriptor("databaseName", getBeanClass());
            PropertyDescriptor user = new PropertyDescriptor("user", getBeanClass());
            PropertyDescriptor password = new PropertyDescriptor("password", getBeanClass());
            PropertyDescriptor protocol = new PropertyDescriptor("protocol", getBeanClass());
            // protocol and networkProtocol read and write the same field; protocol is hidden
            // below, so tools show only networkProtocol.
            PropertyDescriptor networkProtocol = new PropertyDescriptor("networkProtocol", getBeanClass());
            PropertyDescriptor service = new PropertyDescriptor("service", getBeanClass());
            description.setShortDescription("Description of the " + getBeanTypeName());
            serverName.setShortDescription("Host name of Selnerio SQL server");
            serverName.setDisplayName("host name");
            portNumber.setShortDescription("Port number that the server listens to");
            portNumber.setDisplayName("port number");
            databaseName.setShortDescription("Name of the database");
            databaseName.setDisplayName("database name");
            // Preferred marks databaseName and user as the properties a tool should show first.
            databaseName.setPreferred(true);
            user.setShortDescription("Selnerio SQL database user name");
            user.setPreferred(true);
            password.setShortDescription("Selnerio SQL database password");
            password.setDisplayName("password");
            protocol.setShortDescription("Protocol to use when connecting via mimcomm JNI library");
            protocol.setHidden(true);
            networkProtocol.setShortDescription("Protocol to use when connecting via mimcomm JNI library");
            service.setShortDescription("Service to connect to. Overrides the port number field.");
            // Tools receive the properties in this order; simtim is left out, and it could not be
            // described here because it has only a setter.
            return new PropertyDescriptor[] {description, serverName, portNumber, databaseName, user, password, protocol, networkProtocol, service};
        } catch(IntrospectionException e) {
            // getPropertyDescriptors declares no checked exceptions, so a descriptor failure is
            // rethrown as an unchecked Error.
            throw new Error(e.toString());
        }
    }
}
