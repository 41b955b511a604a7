/*
 * Builds a ViewBean with its starting values: a fixed count of 10 items with the limit on, texts
 * and check-box states from messages, and -1 as detailsPageId.
 */
package news2;

import com.almenix.nfxcomp.news2.beans.ViewBean;

public final class ViewBeanFactory
{
	public static final ViewBean createViewBean(Messages messages)
	{
		// style, the view's, and itemStyle, the view item's, both read default.css.option, falling
		// back to SiteStyle.
		ViewBean ret = new ViewBean();
		ret.itemCount = 10;
		ret.useLimit = true;
		// getString gives null for a missing key, so these text fields can start as null, while
		// each check-box setting falls back to the value given here.
		ret.newsTitle = messages.getString("default.newstitle.text");
		ret.linkTitles = messages.getBooleanOrDefault("default.linktitle.check",false);
		ret.showReadMore = messages.getBooleanOrDefault("default.showreadmore.check",false);
		ret.readMoreText = messages.getString("default.readmorelink.text");
		ret.detailsTitle = messages.getString("news.view.detailstitle.text");
		ret.showBackLink = messages.getBooleanOrDefault("default.gobacklink.check",true);
		ret.backLinkText = messages.getString("default.gobacklink.text");
		ret.showNavigation = messages.getBooleanOrDefault("default.shownavigation.check",true);
		ret.detailsPageId = -1;
		ret.showDate = messages.getBooleanOrDefault("default.showdate.check",true);
		ret.style = messages.getStringOrDefault("default.css.option","SiteStyle");
		
		ret.itemStyle = messages.getStringOrDefault("default.css.option","SiteStyle");
		
		return ret;
	}
}
