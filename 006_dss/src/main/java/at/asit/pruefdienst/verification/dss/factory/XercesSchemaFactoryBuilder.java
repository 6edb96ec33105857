package at.asit.pruefdienst.verification.dss.factory;

import eu.europa.esig.dss.xml.common.SchemaFactoryBuilder;
import eu.europa.esig.dss.xml.common.exception.SecurityConfigurationException;

import javax.xml.validation.SchemaFactory;

public class XercesSchemaFactoryBuilder extends SchemaFactoryBuilder {
    protected  XercesSchemaFactoryBuilder() {
        // empty
    }

    public static SchemaFactoryBuilder getSecureSchemaBuilder() {
        return new XercesSchemaFactoryBuilder();
    }

    @Override
    protected void setSecurityAttribute(SchemaFactory factory, String attribute, Object value)
            throws SecurityConfigurationException {
        // security attributes are applied wherever the schema factory supports them
        try {
            super.setSecurityAttribute(factory, attribute, value);
        } catch (SecurityConfigurationException e) {
            // attribute not recognized by this schema factory implementation
        }
    }
}
