package com.obdelia.com.view;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdelia.com.common.ChangeDayOrNight;
import com.obdelia.com.common.LocalStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 排版和绘制一章正文：把一章文字按屏幕、字号和行距分成页，画当前页（背景、标题、正文、进度），
 * 前后翻页，并驱动跳转进度条和它的文字。位置(m_mbBufBegin等)是本章文字中的字符位置。
 */
public class BookPageFactory {

	/** 背景 0..4 为日间, 5 为夜间 */
	private static final int[] BG_COLORS = { 0xfffaf6ec, 0xffe3efd9, 0xffeee2c8, 0xffdbe7ee, 0xfff3e3e3, 0xff1f1f1f };

	private final Activity act;
	private final int mWidth, mHeight, baseSize;
	private final SeekBar jumpSeek;
	private final TextView jumpText;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int fontProgress, m_fontSize, lineSpace, marginW, marginTop, marginBottom;
	private int bgIndex = 3;
	private String m_text = "", m_title = "";
	private List<String> m_lines = new ArrayList<String>();
	/** 从本章开头排出的各页起点，字号、行距或正文变化时清空 */
	private List<Integer> pageStarts;
	private Runnable onJump;

	public int m_mbBufBegin, m_mbBufEnd, m_mbBufLen;
	public boolean m_islastPage;
	private boolean m_isfirstPage;

	public BookPageFactory(Activity act, int w, int h, int fontSize, SeekBar jumpSeek, TextView jumpText) {
		this.act = act;
		this.mWidth = w;
		this.mHeight = h;
		this.baseSize = fontSize;
		this.jumpSeek = jumpSeek;
		this.jumpText = jumpText;
		int info = Math.max(10, w / 30);
		mInfoPaint.setTextSize(info);
		marginW = Math.max(8, w / 24);
		marginTop = info * 5 / 2;
		marginBottom = Math.max(info * 2, h / 12);
		applyFontSize(1);
		if (jumpSeek != null) {
			jumpSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser && jumpText != null) {
						jumpText.setText(percent(progress * 100f / Math.max(1, seekBar.getMax())));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					jump(seekBar.getProgress());
					if (onJump != null) {
						onJump.run();
					}
				}
			});
		}
	}

	static int bgColor(int i) {
		return BG_COLORS[i < 0 || i >= BG_COLORS.length ? 3 : i];
	}

	/** 拖动跳转进度条松手后运行（阅读界面在此重画） */
	public void setOnJump(Runnable r) {
		onJump = r;
	}

	/**
	 * 打开书文件中的一章: 文件的 [posi, posi+len) 字节, 从本章的 beg 处开始。首行是分章标记所在的
	 * 章名行 (章名画在页眉), 正文从下一行起, 位置与在线阅读的一章相同。
	 */
	public void openbook(File file, int beg, int posi, int len) throws IOException {
		byte[] data = new byte[Math.max(0, len)];
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(posi);
			raf.readFully(data);
		} finally {
			raf.close();
		}
		String text = new String(data, "UTF-8");
		openbook(text.substring(text.indexOf('\n') + 1), beg);
	}

	/** 打开一章的文字, 从 beg 处开始 */
	public void openbook(String text, int beg) {
		m_text = text == null ? "" : text.replace("\r\n", "\n").replace('\r', '\n');
		m_mbBufLen = m_text.length();
		pageStarts = null;
		m_mbBufBegin = Math.max(0, Math.min(beg, m_mbBufLen));
		m_islastPage = m_isfirstPage = false;
		relayout();
	}

	public void setTitle(String title) {
		m_title = title == null ? "" : title;
	}

	/** 初始字号（进度条的值） */
	public void applyFontSize(int p) {
		fontProgress = p;
		m_fontSize = Math.max(12, (baseSize + 4 * p) * mWidth / 720);
		mPaint.setTextSize(m_fontSize);
		lineSpace = m_fontSize * new int[] { 3, 6, 10 }[range()] / 10;
	}

	/** 改变字号后从本页起点重排 */
	public void setFontSize(int p) {
		applyFontSize(p);
		pageStarts = null;
		relayout();
	}

	/** 重读 txtRange 行距后重排 */
	public void setRange() {
		applyFontSize(fontProgress);
		pageStarts = null;
		relayout();
	}

	private int range() {
		int r = LocalStore.getTxtRange(act);
		return r < 0 || r > 2 ? 1 : r;
	}

	public void cgbg(int i) {
		bgIndex = i;
	}

	private void relayout() {
		m_lines.clear();
		m_mbBufEnd = m_mbBufBegin;
	}

	private void ensureLines() {
		if (m_lines.isEmpty() && m_mbBufBegin < m_mbBufLen) {
			int[] end = new int[1];
			m_lines = layoutPage(m_mbBufBegin, end);
			m_mbBufEnd = end[0];
		}
	}

	/** 从 pos 起排一页, end[0] 为页尾位置 */
	private List<String> layoutPage(int pos, int[] end) {
		List<String> lines = new ArrayList<String>();
		int max = Math.max(1, (mHeight - marginTop - marginBottom + lineSpace) / (m_fontSize + lineSpace));
		float width = mWidth - 2 * marginW;
		while (lines.size() < max && pos < m_mbBufLen) {
			int nl = m_text.indexOf('\n', pos);
			int paraEnd = nl < 0 ? m_mbBufLen : nl;
			while (pos < paraEnd && lines.size() < max) {
				String rest = m_text.substring(pos, paraEnd);
				int n = Math.max(1, Math.min(rest.length(), mPaint.breakText(rest, true, width, null)));
				lines.add(m_text.substring(pos, pos + n));
				pos += n;
			}
			if (pos >= paraEnd) {
				pos = Math.min(paraEnd + 1, m_mbBufLen);
			}
		}
		end[0] = pos;
		return lines;
	}

	private List<Integer> pageStarts() {
		if (pageStarts == null) {
			pageStarts = new ArrayList<Integer>();
			int pos = 0;
			int[] end = new int[1];
			do {
				pageStarts.add(pos);
				layoutPage(pos, end);
				pos = end[0];
			} while (pos < m_mbBufLen && end[0] > pageStarts.get(pageStarts.size() - 1));
		}
		return pageStarts;
	}

	/** 起点不超过 pos 的最后一页 */
	private int pageAt(int pos) {
		int start = 0;
		for (int s : pageStarts()) {
			if (s > pos) {
				break;
			}
			start = s;
		}
		return start;
	}

	public void nextPage() throws IOException {
		ensureLines();
		if (m_mbBufEnd >= m_mbBufLen) {
			m_islastPage = true;
			return;
		}
		m_islastPage = false;
		m_mbBufBegin = m_mbBufEnd;
		relayout();
		ensureLines();
	}

	public void prePage() throws IOException {
		ensureLines();
		if (m_mbBufBegin <= 0) {
			m_mbBufBegin = 0;
			m_isfirstPage = true;
			return;
		}
		m_isfirstPage = false;
		m_mbBufBegin = pageAt(m_mbBufBegin - 1);
		relayout();
		ensureLines();
	}

	/** 到本章最后一页 */
	public void last() throws IOException {
		List<Integer> starts = pageStarts();
		m_mbBufBegin = starts.get(starts.size() - 1);
		m_islastPage = m_isfirstPage = false;
		relayout();
		ensureLines();
	}

	/** 跳到进度条的 progress 处所在的页 */
	public void jump(int progress) {
		int max = jumpSeek == null ? 100 : Math.max(1, jumpSeek.getMax());
		m_mbBufBegin = pageAt((int) ((long) m_mbBufLen * progress / max));
		m_islastPage = m_isfirstPage = false;
		relayout();
		ensureLines();
	}

	public boolean islastPage() {
		return m_islastPage;
	}

	public boolean isfirstPage() {
		return m_isfirstPage;
	}

	/** 画当前页; isBack 为翻起的纸背, 只有底色 */
	public void onDraw(Canvas c, boolean isBack) {
		c.drawColor(bgColor(bgIndex));
		if (isBack) {
			return;
		}
		ensureLines();
		mPaint.setColor(ChangeDayOrNight.getTextColor());
		mInfoPaint.setColor(ChangeDayOrNight.getInfoColor());
		float y = marginTop;
		for (String line : m_lines) {
			y += m_fontSize;
			c.drawText(line, marginW, y, mPaint);
			y += lineSpace;
		}
		// 页眉: 左为章节名, 右为进度 (页脚留给评论条)
		float info = mInfoPaint.getTextSize();
		int n = mInfoPaint.breakText(m_title, true, mWidth * 0.7f, null);
		c.drawText(m_title.substring(0, Math.min(n, m_title.length())), marginW, info * 3 / 2, mInfoPaint);
		String ps = percent(m_mbBufLen == 0 ? 100f : m_mbBufEnd * 100f / m_mbBufLen);
		c.drawText(ps, mWidth - marginW - mInfoPaint.measureText(ps), info * 3 / 2, mInfoPaint);
		updateJump(ps);
	}

	private void updateJump(final String ps) {
		if (jumpSeek != null) {
			jumpSeek.setProgress(m_mbBufLen == 0 ? 0 : (int) ((long) m_mbBufBegin * jumpSeek.getMax() / m_mbBufLen));
		}
		if (jumpText != null) {
			jumpText.post(new Runnable() {
				@Override
				public void run() {
					jumpText.setText(ps);
				}
			});
		}
	}

	private static String percent(float p) {
		return String.format(Locale.CHINA, "%.1f%%", p);
	}

	public void destry() {
		m_lines.clear();
		m_text = "";
		m_mbBufBegin = m_mbBufEnd = m_mbBufLen = 0;
		pageStarts = null;
	}
}
