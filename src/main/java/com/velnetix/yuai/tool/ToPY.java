package com.velnetix.yuai.tool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音(pinyin4j)
 */
public class ToPY {

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	public ToPY() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/** 全拼: 汉字换成拼音(多音字取第一个读音), 其它字符原样保留 */
	public String getAllPY(String chinese) {
		if (chinese == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				result.append(pinyins[0]);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}
}
