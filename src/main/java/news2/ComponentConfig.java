/*
 * Keeps one component's settings inside an XML file that can hold many components, each a
 * Component element keyed by its id and name attributes under a Components root. The constructor
 * loads the file at once and finds or creates the matching element. The getters and setters then
 * read and change that element in memory. Nothing reaches disk until save runs, which creates a
 * missing folder and file before writing the whole document.
 */
package news2;

import com.almenix.nfc.api.DMessageBox;
import com.almenix.nfc.api.DSite;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.dom.DOMElement;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class ComponentConfig {

    private String filePath;
    public org.dom4j.io.XMLWriter writer;
    public org.dom4j.Document document;
    public String componentId;
    private String componentName;
    private org.dom4j.Element component;
    private Messages messages;

    /**
     * Loads the document right away, so component is ready for every other method once
     * construction ends.
     */
    public ComponentConfig(String name, String id, String filePath) {
        this.componentName = name;
        this.componentId = id;
        this.filePath = filePath;
        this.load();
    }

    /**
     * The path is evaluated relative to the component element; a missing node gives null rather
     * than an empty string.
     */
    public final String getNodeText(String nodePath) {
        org.dom4j.Node prop = component.selectSingleNode(nodePath);
        if (prop != null) {
            return prop.getText();
        } else {
            return null;
        }
    }

    public final void setNodeText(String nodePath, String text) {
        setNodeTextAndAttributes(nodePath, text, null);
    }

    /**
     * A missing node is created as a new child of the component with nodePath as its element name.
     * For each map entry an absent attribute is added and an existing one is overwritten only when
     * its value differs; a null map leaves attributes untouched.
     */
    public final void setNodeTextAndAttributes(String nodePath, String text, Hashtable attrNameValue) {
        org.dom4j.Element n = (org.dom4j.Element) component.selectSingleNode(nodePath);
        if (n == null) {
            n = new DOMElement(nodePath);
            n.setText(text);
            component.add(n);
        } else {
            n.setText(text);
        }
        if (attrNameValue != null) {
            for (Iterator nameItr = attrNameValue.keySet().iterator(); nameItr.hasNext();) {
                String name = (String) nameItr.next();
                String value = (String) attrNameValue.get(name);
                org.dom4j.Attribute attr = n.attribute(name);
                if (attr == null) {
                    n.addAttribute(name, value);
                } else {
                    if (!value.equals(attr.getValue())) {
                        attr.setValue(value);
                    }
                }
            }
        }
    }

    /**
     * Appends a new dbColumns block with one dbColumn child per string and keeps earlier blocks,
     * so a caller replacing the list calls clearDbColumns first.
     */
    public final void addDbColumns(Collection dbColumns) {
        DOMElement dbColumnsXml = new DOMElement("dbColumns");

        for (Iterator iter = dbColumns.iterator(); iter.hasNext();) {
            String column = (String) iter.next();
            DOMElement el = new DOMElement("dbColumn");
            el.setText(column);
            dbColumnsXml.add(el);
        }
        component.add(dbColumnsXml);
    }

    /**
     * Each row must be an Object array of at least four entries: index 0 is ignored, 1 becomes the
     * text, 2 the show attribute and 3 the required attribute, so {x, "title", true, false} yields
     * a field titled title with show true and required false.
     */
    public final void addFields(Collection rows) {
        DOMElement fieldsXml = new DOMElement("fields");

        for (Iterator iter = rows.iterator(); iter.hasNext();) {
            DOMElement el = null;
            Object[] row =(Object[]) iter.next();
            el = new DOMElement("field");
            el.setText(row[1].toString());
            el.addAttribute("show", row[2].toString());
            el.addAttribute("required", row[3].toString());
            fieldsXml.add(el);
        }
        component.add(fieldsXml);
    }

    /**
     * Looks the component up again from the document root by id and name, then detaches every
     * dbColumns child and leaves the rest of the element intact.
     */
    public final void clearDbColumns() {
        org.dom4j.Element root = document.getRootElement();
        org.dom4j.Node theComponent = root.selectSingleNode("//Component[@id = '" + componentId + "' and @name='" + componentName + "']");
        if (theComponent != null) {
            Collection dbColumnsElements = theComponent.selectNodes("dbColumns");
            if ((dbColumnsElements != null) && (dbColumnsElements.size() > 0)) {
                for (Iterator it = dbColumnsElements.iterator(); it.hasNext();) {
                    Node aRow = (Node) it.next();
                    aRow.detach();
                }
            }
        }
    }

    public final void clearFields() {
        org.dom4j.Element root = document.getRootElement();
        Node theComponent = root.selectSingleNode("//Component[@id = '" + componentId + "' and @name='" + componentName + "']");
        if (theComponent != null) {
            Collection fieldsElements = theComponent.selectNodes("fields");
            if ((fieldsElements != null) && (fieldsElements.size() > 0)) {
                for (Iterator it = fieldsElements.iterator(); it.hasNext();) {
                    Node aRow = (Node) it.next();
                    aRow.detach();
                }
            }
        }
    }

    /**
     * A file that is missing or fails to parse makes readDocument return null, and a fresh
     * document with an empty Components root takes its place. With a null id or no match, a new
     * Component element is built and appended to the root, so component is never null afterwards.
     */
    public final void load() {
        document = readDocument(filePath);
        if (document == null) {
            document = new org.dom4j.dom.DOMDocument();
            document.setRootElement(new org.dom4j.dom.DOMElement("Components"));
        }
        this.component = null;
        if (componentId != null) {
            org.dom4j.Element el = ((org.dom4j.Element) document.getRootElement().selectSingleNode("//Component[@id='" + componentId + "' and @name='" + componentName + "']"));
            this.component = el;
        }
        if (this.component == null) {
            component = new org.dom4j.dom.DOMElement("Component");
            component.addAttribute("id", componentId);
            component.addAttribute("name", componentName);

            document.getRootElement().add(this.component);
        }
    }

    private static void showAlert(String msg) {
        DMessageBox msgBox = new DMessageBox();
        msgBox.Alert(msg);
    }

    /**
     * Loads the message bundle on first use only, which is when save has an error to report.
     */
    public final Messages getMessages() {
        if (messages == null) {
            messages = new Messages("com.almenix.nfxcomp.xml.PropertiesManagerMessages");
        }
        return messages;
    }

    /**
     * If the file is absent and its parent folder is missing and mkdirs fails, the directory alert
     * is shown. Otherwise createNewFile runs, and a false result shows the file alert; each
     * failure returns without writing.
     */
    public final void save() {
        try {
            File theFile = new File(filePath);
            if (!theFile.exists()) {
                if (!((theFile.getParentFile() != null) &&
                        (!theFile.getParentFile().exists()) &&
                        (!theFile.getParentFile().mkdirs()))) {
                    if (theFile.createNewFile() == false) {
                        showAlert(MessageFormat.format(getMessages().getString("couldNotCreateFile"), new String[] { theFile.getPath() }));
                        return;
                    }
                } else {

                    showAlert(MessageFormat.format(getMessages().getString("couldNotCreateDirectory"), new String[] { theFile.getParentFile().getPath() }));
                    return;
                }
            }
            writer = createWriter(filePath);
            try {
                // close runs in finally so the output stream is released even when writing fails.
                writer.write(document);
            } finally {
                writer.close();
            }
        } catch (FileNotFoundException ex) {
            showAlert(MessageFormat.format(getMessages().getString("couldNotCreateFile"), new String[] { this.filePath }));
            return;
        } catch (UnsupportedEncodingException ex) {
            showAlert(MessageFormat.format(getMessages().getString("couldNotCreateFile"), new String[] { this.filePath }));
        } catch (IOException ex) {
            showAlert(MessageFormat.format(getMessages().getString("couldNotCreateFile"), new String[] { this.filePath }));
        }
    }

    public final Document readDocument(String filePath) {
        SAXReader reader;
        Document document = null;
        try {
            reader = new SAXReader();
            // External entities resolve to empty content instead of being loaded
            reader.setEntityResolver(new EntityResolver() {
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            document = reader.read(filePath);
        } catch (org.dom4j.DocumentException ex) {
            return null;
        }
        return document;
    }

    /**
     * Writes with no indentation and no added newlines, in the encoding the site object reports;
     * the caller must close the writer.
     */
    public final XMLWriter createWriter(String filePath) throws UnsupportedEncodingException, FileNotFoundException {
        return new XMLWriter(
            new FileOutputStream(filePath),
            new OutputFormat("", false, new DSite().getEncoding()));
    }
}
