package com.zentevio.mobile.library.component.gedittext;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rich-text input with @-mentions. A mention is the server's anchor
 * {@code <a ... uid="1" uname="Ann" ...>@Ann</a>}; it shows as "@Ann" and is kept whole in the
 * HTML that gapiGetContentHtml gives back.
 */
public class GEditText extends EditText {

	private static final Pattern AT = Pattern.compile("<a\\b[^>]*\\buid=\"(-?\\d+)\"[^>]*>(.*?)</a>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/** Marks the text of one mention and keeps its anchor HTML and uid. */
	public static class AtSpan extends ForegroundColorSpan {
		final String html;
		final Long uid;

		AtSpan(String html, Long uid) {
			super(Color.rgb(0x1e, 0x6f, 0xd9));
			this.html = html;
			this.uid = uid;
		}
	}

	public GEditText(Context context) {
		super(context);
	}

	public GEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static CharSequence toText(String html) {
		// mentions become plain tokens first, so that the whole text is read at once and keeps its spaces
		List<String[]> ats = new ArrayList<String[]>();
		StringBuffer marked = new StringBuffer();
		Matcher m = AT.matcher(html);
		while (m.find()) {
			ats.add(new String[] { m.group(), m.group(1), Html.fromHtml(m.group(2)).toString() });
			m.appendReplacement(marked, Matcher.quoteReplacement("[[@" + (ats.size() - 1) + "@]]"));
		}
		m.appendTail(marked);
		SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(marked.toString()));
		trimTrailingNewlines(sb);
		for (int i = ats.size() - 1; i >= 0; i--) {
			String token = "[[@" + i + "@]]";
			int at = sb.toString().indexOf(token);
			if (at >= 0) {
				sb.replace(at, at + token.length(), ats.get(i)[2]);
				sb.setSpan(new AtSpan(ats.get(i)[0], Long.valueOf(ats.get(i)[1])), at, at + ats.get(i)[2].length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}

	private static void trimTrailingNewlines(SpannableStringBuilder sb) {
		while (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\n') {
			sb.delete(sb.length() - 1, sb.length());
		}
	}

	private static void appendAt(SpannableStringBuilder sb, String html, Long uid, String text) {
		int start = sb.length();
		sb.append(text);
		sb.setSpan(new AtSpan(html, uid), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** Replaces the content with the given HTML. */
	public void gapiInitContent(String html) {
		setText(toText(html == null ? "" : html));
		setSelection(getText().length());
	}

	/** Inserts one mention anchor at the cursor, followed by a space. */
	public void gapiInsertAt(String atHtml) {
		Editable e = getText();
		int start = Math.max(0, getSelectionStart());
		SpannableStringBuilder sb = new SpannableStringBuilder();
		Matcher m = AT.matcher(atHtml);
		if (m.find()) {
			appendAt(sb, atHtml, Long.valueOf(m.group(1)), Html.fromHtml(m.group(2)).toString());
		} else {
			sb.append(Html.fromHtml(atHtml));
		}
		sb.append(' ');
		e.insert(start, sb);
		setSelection(Math.min(e.length(), start + sb.length()));
	}

	private List<AtSpan> spans(Spannable s) {
		List<AtSpan> ret = new ArrayList<AtSpan>();
		for (AtSpan span : s.getSpans(0, s.length(), AtSpan.class)) {
			int st = s.getSpanStart(span), en = s.getSpanEnd(span);
			// a mention whose text was edited is no longer a mention
			if (st >= 0 && en > st && TextUtils.equals(s.subSequence(st, en), Html.fromHtml(AT.matcher(span.html).replaceAll("$2")).toString())) {
				ret.add(span);
			}
		}
		return ret;
	}

	/** The content as HTML: text escaped, line breaks as <br/>, mentions as their anchors. */
	public String gapiGetContentHtml() {
		Editable s = getText();
		List<AtSpan> list = spans(s);
		StringBuilder out = new StringBuilder();
		int pos = 0;
		while (pos < s.length()) {
			AtSpan next = null;
			for (AtSpan span : list) {
				int st = s.getSpanStart(span);
				if (st >= pos && (next == null || st < s.getSpanStart(next))) {
					next = span;
				}
			}
			int end = next == null ? s.length() : s.getSpanStart(next);
			out.append(TextUtils.htmlEncode(s.subSequence(pos, end).toString()).replace("\n", "<br/>"));
			if (next == null) {
				break;
			}
			out.append(next.html);
			pos = s.getSpanEnd(next);
		}
		return out.toString();
	}

	/** The uids of the mentions in the content, in text order, each once. */
	public List<Long> gapiGetContentUids() {
		final Editable s = getText();
		List<AtSpan> list = spans(s);
		java.util.Collections.sort(list, new java.util.Comparator<AtSpan>() {
			@Override
			public int compare(AtSpan a, AtSpan b) {
				return s.getSpanStart(a) - s.getSpanStart(b);
			}
		});
		List<Long> ret = new ArrayList<Long>();
		for (AtSpan span : list) {
			if (!ret.contains(span.uid)) {
				ret.add(span.uid);
			}
		}
		return ret;
	}
}
