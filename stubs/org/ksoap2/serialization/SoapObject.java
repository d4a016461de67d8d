// Stand-in for the ksoap2-android library (not on any registry): a SOAP method call, written as <name xmlns="namespace"> with one child per property.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final ArrayList<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /**
     * Only this stub's SoapObject writes its own XML; in ksoap2 the serialization envelope writes
     * the body and adds type attributes, which are never written here.
     */
    public String toXml() {
        StringBuilder sb = new StringBuilder("<").append(name).append(" xmlns=\"").append(escape(namespace)).append("\">");
        for (PropertyInfo p : properties) {
            sb.append('<').append(p.name).append('>');
            if (p.value != null)
                sb.append(escape(p.value.toString()));
            sb.append("</").append(p.name).append('>');
        }
        return sb.append("</").append(name).append('>').toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
