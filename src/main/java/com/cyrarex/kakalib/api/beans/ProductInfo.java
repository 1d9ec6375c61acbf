/*
 * Serializable bean that holds one product's picture, titles, identifiers and search keyword, with
 * an in-store price, a rebate flag and card list, and an online price. The two helper checks let
 * callers test for a usable keyword or price before showing or searching for the product.
 */
package com.cyrarex.kakalib.api.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductInfo implements Serializable{
	
	private static final long serialVersionUID = -7720840569107301545L;
	public String pic;
	public String title;
	
	//线下相关
	public boolean bRebate = false;
	public List<Card> list = new ArrayList<Card>();
	public float offLinePrice = 0;
	
	//在线状态也保留
	public float onLinePrice = 0;
	public String onLineTitle;
	
	public String code;
	public String epid;
	public String keyWord;
	
	public ProductInfo() {
		super();
	}
	
	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so either gives false.
	 */
	public boolean hasKeyWord(){
		return !TextUtils.isEmpty(keyWord);
	}
	public boolean hasAnyPrice(){
		// A price counts only above zero, so the default 0 means no price: onLinePrice 0 with
		// offLinePrice 12.5 gives true, and both at 0 give false.
		return onLinePrice>0 || offLinePrice > 0;
	}

	@Override
	public String toString() {
		// bRebate and list are not included in this text.
		StringBuilder builder = new StringBuilder();
		builder.append("ProductInfo [pic=");
		builder.append(pic);
		builder.append(", title=");
		builder.append(title);
		builder.append(", offLinePrice=");
		builder.append(offLinePrice);
		builder.append(", onLinePrice=");
		builder.append(onLinePrice);
		builder.append(", onLineTitle=");
		builder.append(onLineTitle);
		builder.append(", code=");
		builder.append(code);
		builder.append(", epid=");
		builder.append(epid);
		builder.append(", keyWord=");
		builder.append(keyWord);
		builder.append("]");
		return builder.toString();
	}
}
