package com.quadatec.supervod.rcserver.response;

/**
 * 查询集团户的应答
 */
public class ObtainGroup extends SuperModel {

	private static final long serialVersionUID = 1L;

	/** 频率(KHz) */
	public int frequence;

	/** 调制方式 1..5 即QAM16..QAM256 */
	public int modulation;

	/** 符号率(Ks/s) */
	public int symbolrate;

	/** 集团号 0..65535 */
	public int serviceGroup;
}
