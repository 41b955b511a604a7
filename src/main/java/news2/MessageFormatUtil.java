package news2;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MessageFormatUtil
{
	/**
	 * More than ten arguments are formatted ten at a time. For 12 arguments and "{0} {10} {11}",
	 * the high indices become "[10] [11]" and pass one fills {0}. They then become "{0} {1}", and
	 * pass two fills them from arguments 10 and 11. The caller's array is shifted in place.
	 */
	public static final String format(String pattern, Object[] arguments)
	{
		String ret;
		
		if (arguments.length <= 10) ret = MessageFormat.format(pattern,arguments);
		else
		{
			ret = pattern;
			int numArgs = arguments.length;
			int numPassed;
			Object[] passArgs = new Object[10];
			
			ret = renumberPlaceholders(ret,false); //temporary convert {n} to [n] so they dont get confused
			
			while (numArgs > 0)
			{
				numPassed = (numArgs < 10 ? numArgs : 10);
				//build the passed array
				System.arraycopy(arguments,0,passArgs,0,numPassed);
				
				//and shift the remaining arguments down
				if (numArgs > 10) System.arraycopy(arguments,10,arguments,0,numArgs - 10);
				numArgs -= 10;
				
				ret = format(ret,passArgs);
				// quote the output so that the next pass takes it as plain text
				if (numArgs > 0) ret = Pattern.compile("[{}][{}']*|'").matcher(ret).replaceAll(r -> Matcher.quoteReplacement(
						r.group().equals("'") ? "''" : "'" + r.group().replace("'", "''") + "'"));
				
				ret = renumberPlaceholders(ret,true); //renumber so higher value placeholders map to lower arguments elements
			}
		}
		
		return ret;
	}
	
	public static final String renumberPlaceholders(String pattern, boolean diff)
	{
		int offset = 10;
		int o2 = 0;
		
		String s1 = "{";
		String s2 = "}";
		String t1 = "[";
		String t2 = "]";
		
		if (diff) 
		{
			s1 = "[";
			s2 = "]";
			t1 = "{";
			t2 = "}";
		}
		else
		{
			offset = 10;
			o2 = 10;
		}
		
		String find = s1 + Integer.toString(offset) + s2;
		String repl = t1 + Integer.toString(o2) + t2;
		int idx = pattern.indexOf(find);
		
		// Every index up to the highest in the pattern is renamed, so {11} is renamed without {10}.
		int last = offset;
		Matcher m = Pattern.compile(Pattern.quote(s1) + "(\\d{1,9})" + Pattern.quote(s2)).matcher(pattern);
		while (m.find()) last = Math.max(last, Integer.parseInt(m.group(1)));
		while (offset <= last)
		{
			while (idx > -1)
			{
				pattern = pattern.substring(0,idx) + repl + pattern.substring(idx + find.length());
				idx = pattern.indexOf(find);
			}
			offset++;
			o2++;
			find = s1 + Integer.toString(offset) + s2;
			// Indices of 20 and above drop by ten but stay bracketed until a later pass.
			if (o2 > 9) repl = "[" + Integer.toString(o2) + "]";
			else repl = "{" + Integer.toString(o2) + "}";

			idx = pattern.indexOf(find);
		}
		return pattern;
	}
}
