/*
 * Builds an AdminBean with an empty password, the image-requirement text from messages, a page
 * size that falls back to 10 and a style that falls back to SiteStyle.
 */
package news2;

import com.almenix.nfxcomp.news2.beans.AdminBean;

public final class AdminBeanFactory
{
	public static final AdminBean createAdminBean(Messages messages)
	{
		AdminBean ret = new AdminBean();
		
		ret.password = "";
		ret.imageRequire = messages.getString("default.imagerequire.text");
		ret.pageSize = messages.getIntOrDefault("default.pagesize",10);
		ret.style = messages.getStringOrDefault("default.css.option","SiteStyle");
		return ret;
	}
}
