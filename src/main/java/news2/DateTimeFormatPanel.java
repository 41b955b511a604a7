package news2;

import com.almenix.nfc.api.DMessageBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Date, time and time zone pickers whose state is saved and restored by combo index through
 * SavedState.
 */
public final class DateTimeFormatPanel extends JPanel {

	private static final long serialVersionUID = -2744792872628167866L;

	private JComboBox dateFormatCombo;

	private JComboBox timeFormatCombo;

	private JComboBox timeZoneCombo;

	private Vector timeZones = new Vector();

	public DateTimeFormatPanel() {
		super(new GridBagLayout());
		buildLayout();
	}

	private final void buildLayout() {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(6, 5, 6, 5);
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		this.add(new JLabel(AppContext.messages.getString("news.view.label.dateformat")),
				gridBagConstraints);

		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets(6, 3, 6, 3);
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;
		String[] dateFormatString = AppContext.messages.getString("news.view.dateformat.text").split(";");
		dateFormatCombo = new JComboBox(dateFormatString);
		this.add(dateFormatCombo, gridBagConstraints);

		gridBagConstraints.gridx = 2;
		gridBagConstraints.insets = new Insets(6, 5, 6, 5);
		this.add(new JLabel(AppContext.messages.getString("news.view.label.timeformat")),
				gridBagConstraints);

		gridBagConstraints.gridx = 3;
		gridBagConstraints.insets = new Insets(6, 0, 6, 0);
		String[] timeFormatString = AppContext.messages.getString("news.view.timeformat.text").split(";");
		timeFormatCombo = new JComboBox(timeFormatString);
		this.add(timeFormatCombo, gridBagConstraints);

		// now the time zone caption

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.insets = new Insets(14, 3, 12, 3);
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		this.add(new JLabel(AppContext.messages.getString("news.view.timezone.label")), gridBagConstraints);

		// the combo box that will actually display the time zones
		Vector zones = loadTimeZones();

		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = GridBagConstraints.LINE_START;

		timeZoneCombo = new JComboBox(zones.toArray());

		this.add(timeZoneCombo, gridBagConstraints);
	}

	public final SavedState getSettings() {
		SavedState state = new SavedState();

		state.dateFormat = (String) dateFormatCombo.getSelectedItem();
		state.dateFormatIndex = dateFormatCombo.getSelectedIndex();

		state.timeFormat = (String) timeFormatCombo.getSelectedItem();
		state.timeFormatIndex = timeFormatCombo.getSelectedIndex();

		// The zone list and the combo are filled in the same order, so the combo index selects the
		// matching ItemList. Without any zone loaded, timeZone keeps an empty ItemList.
		if (timeZoneCombo.getSelectedIndex() >= 0)
			state.timeZone = (ItemList) timeZones.get(timeZoneCombo.getSelectedIndex());
		state.timeZoneIndex = timeZoneCombo.getSelectedIndex();

		return state;
	}

	/**
	 * Each stored format index must lie within its combo's range, or setSelectedIndex throws
	 * IllegalArgumentException; a zone index outside the loaded zones is not selected.
	 */
	public final void setSettings(SavedState settings) {
		dateFormatCombo.setSelectedIndex(settings.dateFormatIndex);
		timeFormatCombo.setSelectedIndex(settings.timeFormatIndex);

		if (settings.timeZoneIndex < timeZoneCombo.getItemCount())
			timeZoneCombo.setSelectedIndex(settings.timeZoneIndex);
	}

	public final void setFormatEnabled(boolean enabled) {
		dateFormatCombo.setEnabled(enabled);
		timeFormatCombo.setEnabled(enabled);
	}

	public final void setTimeZoneEnabled(boolean enabled) {
		timeZoneCombo.setEnabled(enabled);
	}

	private final Vector loadTimeZones() {
		Vector zoneIds = new Vector();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		dbf.setIgnoringElementContentWhitespace(true);
		DocumentBuilder db = null;
		try {
			// no external entities
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			db = dbf.newDocumentBuilder();
			// For example, an appName of "/opt/app/bin/tool" gives "/opt/app/bin", then
			// "/opt/app/", and the file read is "/opt/app/Common/resources/timezones_en.xml" for
			// English.
			String fileName = AppContext.appName
					.substring(0, AppContext.appName.lastIndexOf(File.separatorChar));

			fileName = fileName.substring(0, fileName.lastIndexOf(File.separatorChar) + 1);
			fileName += new StringBuffer().append("Common").append(File.separatorChar)
					.append("resources").append(File.separatorChar).toString();

			Document doc = db.parse(new File(new StringBuffer().append(fileName)
					.append("timezones_").append(Messages.getDefaultLocale().getLanguage())
					.append(".xml").toString()));

			// Zone entries are the children of the root element; whitespace text nodes are
			// skipped.
			NodeList nl = doc.getDocumentElement().getChildNodes();

			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				if (Node.TEXT_NODE == node.getNodeType())
					continue;

				// every non-text node bears the timezone information

				ItemList timeInfo = new ItemList();
				NodeList nodeInfo = node.getChildNodes();

				Vector infoItems = new Vector();
				for (int j = 0; j < nodeInfo.getLength(); j++) {
					if (Node.TEXT_NODE != nodeInfo.item(j).getNodeType())
						infoItems.add(nodeInfo.item(j));
				}

				// we need the offset first:
				timeInfo.offset = Double.parseDouble(((Node) infoItems.get(0)).getChildNodes()
						.item(0).getNodeValue());

				// now the displayName
				timeInfo.displayName = ((Node) infoItems.get(1)).getChildNodes().item(0)
						.getNodeValue();

				// and finally the zone id
				timeInfo.zoneId = ((Node) infoItems.get(2)).getChildNodes().item(0).getNodeValue();
				// The combo shows the zone id, index-aligned with timeZones.
				zoneIds.add(((Node) infoItems.get(2)).getChildNodes().item(0).getNodeValue());

				// now put the timeInfo into the container

				timeZones.add(timeInfo);
			}
		} catch (Exception ex) {
			new DMessageBox().Warning("Error:" + ex.getMessage());
		}

		// Any parse or file error ends loading early with a warning; the zones read so far are
		// kept, possibly none.
		return zoneIds;
	}
}
