/*
 * An editable AutoComboBox built over the shared AppContext.settings.
 */
package news2;

public final class DefaultTextEditor extends AutoComboBox
{
	private static final long serialVersionUID = -1746631324907266842L;

	public DefaultTextEditor()
	{
		super(AppContext.settings);
		setEditable(true);
	}
}
