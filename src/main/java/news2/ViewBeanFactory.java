package news2;

import com.almenix.nfxcomp.news2.beans.ViewBean;

public final class ViewBeanFactory
{
	public static final ViewBean createViewBean(Messages messages)
	{
		// Keys and fields do not pair by name; for example, dateFormat comes from
		// default.newstitle.text. sortOrder, which ViewItemDialog uses as the selected style, and
		// footerText both read default.css.option, falling back to SiteStyle.
		ViewBean ret = new ViewBean();
		ret.viewMode = 10;
		ret.showImage = true;
		ret.dateFormat = messages.getString("default.newstitle.text");
		ret.showDate = messages.getBooleanOrDefault("default.linktitle.check",false);
		ret.showTitle = messages.getBooleanOrDefault("default.showreadmore.check",false);
		ret.titleFormat = messages.getString("default.readmorelink.text");
		ret.linkTarget = messages.getString("news.view.detailstitle.text");
		ret.showNavigation = messages.getBooleanOrDefault("default.gobacklink.check",true);
		ret.headerText = messages.getString("default.gobacklink.text");
		ret.showAuthor = messages.getBooleanOrDefault("default.shownavigation.check",true);
		ret.itemsPerPage = -1;
		ret.showSummary = messages.getBooleanOrDefault("default.showdate.check",true);
		ret.footerText = messages.getStringOrDefault("default.css.option","SiteStyle");
		
		ret.sortOrder = messages.getStringOrDefault("default.css.option","SiteStyle");
		
		return ret;
	}
}
