/*
 * Base for beans that can be stored under a store id and record id and that tell listeners when a
 * save changed them.
 */
package news2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

public class ObservableBean implements Serializable
{
	public static final long serialVersionUID=3495198888718015715L;	
	/**
	 * Both ids are transient, so a deserialized bean cannot save until they are set again.
	 */
	public transient String storeId;
	public transient String recordId;
	public String title; 
	public int refCount;
	
	public ObservableBean()
	{
		this.refCount = 0;
	}

	public final int incrementRefCount()
	{
		return ++refCount;
	}
	
	public final int decrementRefCount()
	{
		return --refCount;
	}
	
	public final boolean save()
	{
		if (this.storeId != null && this.recordId != null)
		{
			// The stored copy is fetched before it is overwritten, so the new state can be
			// compared with it.
			ObservableBean old = BeanStore.load(this.storeId,this.recordId);

			if (BeanStore.store(this.storeId,this.recordId,this))
			{
				if (!this.equals(old))
				{
					// The event has a null name and null values; PropertyChangeSupport still
					// delivers it, because it drops an event only when old and new are equal and
					// non-null.
					this.getChangeSupport().firePropertyChange(null,null,null);
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Created lazily and transient, so it is rebuilt after deserialization, and listeners added
	 * before serialization are not carried over.
	 */
	private transient PropertyChangeSupport changeSupport = null;
	
	public final PropertyChangeSupport getChangeSupport()
	{
		if (changeSupport == null)
		{
			changeSupport = new PropertyChangeSupport(this);
		}
		return changeSupport;
	}
	
	public final void addChangeListener(PropertyChangeListener listener)
	{
		this.getChangeSupport().addPropertyChangeListener(listener);
	}
}
