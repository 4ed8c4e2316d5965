/*
 * Keeps a popup's appearance and behaviour settings in one string-keyed map, with a setter and
 * getter per setting. It also saves that map to a private file and finds views in an inflated
 * layout by type and tag. Call setParmSetting before anything that touches the context or
 * preferences, because it supplies the Context for resource lookups, the files directory and the
 * "popupUI" preferences. Each setter writes into mResData and its getter reads the same key back
 * with a cast, so a pair must agree on key spelling and value type. saveMapData and getSaveMapData
 * move the whole map through writeExternal and readExternal, while getViewType produces the type
 * codes that getSerachView matches during a breadth-first walk of a view tree.
 */
package com.valtarel.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtarel.sdk.IAPMSConsts;

import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * As an Externalizable, its serialized form is only what writeExternal writes: one
 * SerializableClass built from mResData, without mContext, mStrPackageName or mPref.
 */
public class APMSPopupUtil implements IAPMSConsts, Externalizable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Set only by setParmSetting; every resource-id setter and both file methods dereference it.
	 */
	private Context mContext = null;
	/**
	 * Package handed to getIdentifier by every resource setter; only setPackageName changes it, so
	 * call that first. getPackageName reads the saved preference, not this field.
	 */
	private String mStrPackageName = "";
	/**
	 * Transient and assigned only in setParmSetting; setPackageName and getPackageName both
	 * dereference it.
	 */
	private transient SharedPreferences mPref = null;
	
	/**
	 * Values are Strings, boxed Integers and Booleans, arrays, listener objects and an Activity.
	 * Each getter casts to the type its setter stores, so putting another type under a key makes
	 * that getter throw ClassCastException.
	 */
	public HashMap<String, Object> mResData = new HashMap<String, Object>();
	
	/**
	 * setParmSetting - Default Information 설정하기<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mPopupObj.setParmSetting(mContext);</font> 
	 * @param context
	 */	
	public void setParmSetting(Context context)
	{
		mContext = context;
		// The preferences file holds only the package name; every other setting lives in mResData.
		mPref = mContext.getSharedPreferences("popupUI"
				, Context.MODE_PRIVATE);		
	}
	
	/**
	 * Updates both the field the resource setters use and the stored preference; mPref must
	 * already exist.
	 */
	public void setPackageName(String  packageName)
	{
		Editor edit = mPref.edit();	
		mStrPackageName = packageName;
		edit.putString("packagename", mStrPackageName);
		// commit writes synchronously, so getPackageName sees the value as soon as this returns.
		edit.commit();
	}
	
	public String getPackageName()
	{
		// Returns the last stored package name, including one stored by another instance, or the
		// empty string if none was ever stored.
		return mPref.getString("packagename", "");
	}
	
	public void saveMapData()
	{
	    File file = null;        
	    FileOutputStream fos = null;        
	    ObjectOutputStream oos = null;        
	    try 
	    {                
	    	// Always the same file in the app's private files directory; FileOutputStream then
	    	// truncates it, so each save replaces the previous map.
	    	file = new File(mContext.getFilesDir(), "hashmap");                
	    	if(!file.exists()) file.createNewFile();                
	    	fos = new FileOutputStream(file);                
	    	oos = new ObjectOutputStream(fos);   
	    	 
	    	// Writes exactly what readExternal expects, so getSaveMapData can restore it.
	    	writeExternal(oos);                
	    	
	    	oos.flush();                
	    	oos.close();                
	    	fos.close();            
	    } catch (IOException ex) {                
	    	ex.printStackTrace();            
	    }
	}
	
	/**
	 * Replaces mResData with the map from the saved file and returns it. A missing file raises
	 * FileNotFoundException, an IOException, so the trace is printed and the current map comes
	 * back unchanged.
	 */
	public HashMap<String, Object> getSaveMapData()
	{
		File file = null;        
	    FileInputStream fos = null;        
	    ObjectInputStream ois = null;
	    
	    try 
	    {                
	    	file = new File(mContext.getFilesDir(), "hashmap");   
	    	fos = new FileInputStream(file);                
	    	ois = new ObjectInputStream(fos);  
	    	
	    	readExternal(ois);
	    	
	    } catch (IOException ex) {                
	    	ex.printStackTrace();            
	    } catch (ClassNotFoundException ex) {
	        ex.printStackTrace();
	    }    
		
		return mResData;
	}
	
	@Override
	public void readExternal(ObjectInput objectInput) throws IOException,
			ClassNotFoundException {
		// Expects the single SerializableClass that writeExternal writes; any other object throws
		// ClassCastException, which getSaveMapData does not catch.
		SerializableClass sc=(SerializableClass) objectInput.readObject();
		// Replaces the whole map instead of merging, so settings made before a load are dropped.
		mResData = sc.mResData;
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		objectOutput.writeObject(new SerializableClass(mResData));
	}
	
	/**
	 * setPopUpBackColor - 팝업창의 배경화면 색상 설정정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResPopUp.setPopUpBackColor(244, 237, 224, 128);</font> 
	 * @param r, g, b, a : Red, Green, Blue, Alpha
	 * @return void
	 */
	public void setPopUpBackColor(int r, int g, int b, int a)
	{
		// Builds "#" followed by the alpha, red, green and blue hex strings in that order. If
		// StringUtil.intToHex gives two digits per value, the documented call (244, 237, 224, 128)
		// yields #80F4EDE0, in whatever letter case intToHex uses.
		String a_code = "#" + StringUtil.intToHex(a);
		String red_code = StringUtil.intToHex(r);
		String green_code = StringUtil.intToHex(g);
		String blue_code = StringUtil.intToHex(b);
		
		// Each step appends the next channel to the growing prefix, so blue_code ends up holding
		// the full colour string.
		red_code = a_code + red_code;
		green_code = red_code + green_code;
		blue_code = green_code + blue_code;
		
		mResData.put("popup_background_color", blue_code);
	}
	
	public String getPopUpBackColor()
	{
		// Returns null if no colour was set.
		return (String)mResData.get("popup_background_color");
	}
	
	public void setPopupBackImgResource(String filename)
	{
		// getIdentifier returns 0 when no drawable of that name exists in mStrPackageName, and
		// that 0 is stored unchanged.
		int reseouceId = mContext.getResources().getIdentifier(filename, "drawable", mStrPackageName);
		mResData.put("popup_background_res_id", reseouceId);
	}
	
	public int getPopupBackImgResource()
	{
		// Unboxing throws NullPointerException if the matching setter was never called; the same
		// holds for every int getter here that reads the map without a containsKey check.
		return (Integer)mResData.get("popup_background_res_id");
	}
	
	public void setTopLayoutFlag(Boolean topLayoutFlag)
	{
		mResData.put("top_layout_flag", topLayoutFlag);
	}
	
	public Boolean getTopLayoutFlag()
	{
		// May return null when unset, because the Boolean is returned without unboxing.
		return (Boolean)mResData.get("top_layout_flag");
	}
	
	/**
	 * setTopBackColor - 상단부분 배경화면 설정정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setTopBackColor(244, 237, 224, 128);</font> 
	 * @param r, g, b, a : Red, Green, Blue, Alpha
	 * @return void
	 */
	public void setTopBackColor(int r, int g, int b, int a)
	{
		// Same alpha-first assembly as setPopUpBackColor, stored under its own key.
		String a_code = "#" + StringUtil.intToHex(a);
		String red_code = StringUtil.intToHex(r);
		String green_code = StringUtil.intToHex(g);
		String blue_code = StringUtil.intToHex(b);
		
		red_code = a_code + red_code;
		green_code = red_code + green_code;
		blue_code = green_code + blue_code;
		
		mResData.put("top_background_color", blue_code);
	}
	
	public String getTopBackColor()
	{
		return (String)mResData.get("top_background_color");
	}
	
	public void setTopBackImgResource(String filename)
	{
		int reseouceId = mContext.getResources().getIdentifier(filename, "drawable", mStrPackageName);
		mResData.put("top_background_res_id", reseouceId);
	}
	
	public int getTopBackImgResource()
	{
		return (Integer)mResData.get("top_background_res_id");
	}
	
	public void setTopTitleType(String titleType)
	{
		mResData.put("top_title_type", titleType);
	}
	
	public String getTopTitleType()
	{
		return (String)mResData.get("top_title_type");
	}
	
	
	public void setTopTitleImgResource(String filename)
	{
		int reseouceId = mContext.getResources().getIdentifier(filename, "drawable", mStrPackageName);
		mResData.put("top_title_res_id", reseouceId);
	}
	
	public int getTopTitleImgResource()
	{
		return (Integer)mResData.get("top_title_res_id");
	}
	
	public void setTopTitleName(String titleName)
	{
		mResData.put("top_title_text_data", titleName);
	}
	
	public String getTopTitleName()
	{
		return (String)mResData.get("top_title_text_data");
	}
	
	/**
	 * setTopTitleTextColor - 상단 타이틀 글자 색상 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setTopTitleTextColor(244, 237, 224);</font> 
	 * @param r, g, b : Red, Green, Blue
	 * @return void
	 */
	public void setTopTitleTextColor(int r, int g, int b)
	{		
		// Text colours have no alpha, only "#" plus red, green and blue; with two-digit hex, (244,
		// 237, 224) gives #F4EDE0.
		String red_code = StringUtil.intToHex(r);
		String green_code = StringUtil.intToHex(g);
		String blue_code = StringUtil.intToHex(b);
		
		red_code = "#" + red_code;
		green_code = red_code + green_code;
		blue_code = green_code + blue_code;
		
		mResData.put("top_text_color", blue_code);
	}
	
	public String getTopTitleTextColor()
	{
		return (String)mResData.get("top_text_color");
	}
	
	public void setTopTitleTextSize(int textSize)
	{
		mResData.put("top_text_size", textSize);
	}
	
	public int getTopTitleTextSize()
	{
		// The default applies only when no size was stored; a stored value always wins.
		int nDef =  25;
		
		if(mResData.containsKey("top_text_size"))
			return (Integer)mResData.get("top_text_size");
		else
			return nDef;
	}
	
	/**
	 * setContentBackColor - 내용이 표시되는 칸의 배경 색상 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setContentBackColor(244, 237, 224, 128);</font> 
	 * @param r, g, b, a : Red, Green, Blue, Alpha
	 * @return void
	 */
	public void setContentBackColor(int r, int g, int b, int a)
	{
		String a_code = "#" + StringUtil.intToHex(a);
		String red_code = StringUtil.intToHex(r);
		String green_code = StringUtil.intToHex(g);
		String blue_code = StringUtil.intToHex(b);
		
		red_code = a_code + red_code;
		green_code = red_code + green_code;
		blue_code = green_code + blue_code;
		
		mResData.put("content_background_color", blue_code);
	}
	
	public String getContentBackColor()
	{
		return (String)mResData.get("content_background_color");
	}
	
	
	public void setContentBackImgResource(String filename)
	{
		int reseouceId = mContext.getResources().getIdentifier(filename, "drawable", mStrPackageName);
		mResData.put("content_background_res_id", reseouceId);
	}
	
	public int getContentBackImgResource()
	{
		return (Integer)mResData.get("content_background_res_id");
	}
	
	/**
	 * setContentTextColor - 내용 글자 색상 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setContentTextColor(244, 237, 224);</font> 
	 * @param r, g, b : Red, Green, Blue
	 * @return void
	 */
	
	public void setContentTextColor(int r, int g, int b)
	{		
		String red_code = StringUtil.intToHex(r);
		String green_code = StringUtil.intToHex(g);
		String blue_code = StringUtil.intToHex(b);
		
		red_code = "#" + red_code;
		green_code = red_code + green_code;
		blue_code = green_code + blue_code;
		
		mResData.put("content_text_color", blue_code);
	}
	
	public String getContentTextColor()
	{
		return (String)mResData.get("content_text_color");
	}	
	
	public void setContentTextSize(int textSize)
	{
		mResData.put("content_text_size", textSize);
	}
	
	public int getContentTextSize()
	{
		// Falls back to 15 when unset, as getBottomBtnTextSize does.
		int nDef =  15;
		
		if(mResData.containsKey("content_text_size"))
			return (Integer)mResData.get("content_text_size");
		else
			return nDef;
	}
	
	public void setBottomBackImgResource(String filename)
	{
		int reseouceId = mContext.getResources().getIdentifier(filename, "drawable", mStrPackageName);
		// This key and the bottom colour key spell Background with a capital B. Their getters use
		// the same spelling, and map keys are case-sensitive.
		mResData.put("bottom_Background_res_id", reseouceId);
	}
	
	public int getBottomBackImgResource()
	{
		return (Integer)mResData.get("bottom_Background_res_id");
	}
	
	/**
	 * setBottomBackColor - 하단 부분 배경화면 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setBottomBackColor(244, 237, 224, 128);</font> 
	 * @param r, g, b, a : Red, Green, Blue, Alpha
	 * @return void
	 */
	
	public void setBottomBackColor(int r, int g, int b, int a)
	{
		String a_code = "#" + StringUtil.intToHex(a);
		String red_code = StringUtil.intToHex(r);
		String green_code = StringUtil.intToHex(g);
		String blue_code = StringUtil.intToHex(b);
		
		red_code = a_code + red_code;
		green_code = red_code + green_code;
		blue_code = green_code + blue_code;
		
		mResData.put("bottom_Background_color", blue_code);
	}
	
	public String getBottomBackColor()
	{
		return (String)mResData.get("bottom_Background_color");
	}
	
	public void setBottomTextBtnCount(int btnCount)
	{
		mResData.put("bottom_text_btn_count", btnCount);		
	}
	
	public int getBottomTextBtnCount()
	{
		// Throws NullPointerException on unboxing if the count was never set, as does
		// getBottomRichBtnCount.
		return (Integer)mResData.get("bottom_text_btn_count");	
	}
	
	public void setBottomRichBtnCount(int btnCount)
	{
		mResData.put("bottom_rich_btn_count", btnCount);		
	}
	
	public int getBottomRichBtnCount()
	{
		return (Integer)mResData.get("bottom_rich_btn_count");	
	}
	
	public void setBottomBtnImageResource(String ... filename)
	{
		// A call with no names stores nothing and leaves any earlier array in place.
		if(filename.length == 0)
			return;
		
		// One id per name, in argument order; a name that does not resolve leaves 0 at its index.
		int ResId[] = new int[filename.length];
		for(int i = 0; i < filename.length; i++)
		{
			ResId[i] = mContext.getResources().getIdentifier(filename[i], "drawable", mStrPackageName);
		}	
			
		mResData.put("bottom_btn_res_id", ResId);
	}
	
	public int[] getBottomBtnImageResource()
	{
		// Returns null if no images were set.
		return (int[])mResData.get("bottom_btn_res_id");
	}
	
	public void setBottomTextViewFlag(Boolean textViewFlag)
	{
		mResData.put("bottom_btn_text_state", textViewFlag);
	}
	
	public Boolean getBottomTextViewFlag()
	{
		return (Boolean)mResData.get("bottom_btn_text_state");
	}
	
	/**
	 * setBottomBtnTextName - 하단 버튼 글자 삽입<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setBottomBtnTextName("열기", "닫기", "좋아요");</font> 
	 * @param name : 생성하고자 하는 개수만큼 String 변수 range 별로 멀티배열 가능
	 * @return void
	 */
	public void setBottomBtnTextName(String... name)
	{
		mResData.put("bottom_btn_text_name", name);
	}
	
	public String[] getBottomBtnTextName()
	{
		return (String[])mResData.get("bottom_btn_text_name");		
	}
	
	/**
	 * setBottomBtnTextColor - 하단 버튼 글자 색상 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setBottomBtnTextColor(244, 237, 224);</font> 
	 * @param r, g, b : Red, Green, Blue
	 * @return void
	 */
	
	public void setBottomBtnTextColor(int r, int g, int b)
	{	
		String red_code = StringUtil.intToHex(r);
		String green_code = StringUtil.intToHex(g);
		String blue_code = StringUtil.intToHex(b);
		
		red_code = "#" + red_code;
		green_code = red_code + green_code;
		blue_code = green_code + blue_code;
		
		mResData.put("bottom_btn_text_color", blue_code);
	}
	
	public String getBottomBtnTextColor()
	{
		return (String)mResData.get("bottom_btn_text_color");
	}
	
	public void setBottomBtnTextSize(int textSize)
	{
		mResData.put("bottom_btn_text_size", textSize);
	}
	
	public int getBottomBtnTextSize()
	{
		int nDef =  15;
		
		if(mResData.containsKey("bottom_btn_text_size"))
			return (Integer)mResData.get("bottom_btn_text_size");
		else
			return nDef;
	}
	
	/**
	 * setTextBottomBtnClickListener - Text Button 이벤트 리스너 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setTextBottomBtnClickListener(btnClickListener1, btnClickListener2);</font> 
	 * @param ocl : APMSPopupUtil 에 설정되어 있는 btnEventListener 를 re-definition 해야 하고,
	 * void onClick() 함수를 오버라이드 시켜야 함.
	 * @return void
	 */
	
	public void setTextBottomBtnClickListener(Object ... ocl)
	{
		// Each element must implement btnEventListener, because the getter casts it; the getter's
		// idx selects a listener by its argument position.
		mResData.put("bottom_btn_text_clickListener", ocl);
	}
	
	public btnEventListener getTextBottomBtnClickListener(int idx)
	{
		Object[] ocl = null;
		
		// Returns null when nothing was set. An idx at or beyond the number of listeners throws
		// ArrayIndexOutOfBoundsException, and an element of another type throws
		// ClassCastException.
		if(mResData.containsKey("bottom_btn_text_clickListener"))
		{
			ocl = (Object[])mResData.get("bottom_btn_text_clickListener");
			return (btnEventListener)ocl[idx];
		}
		else
			return null;
	}
	
	/**
	 * setRichBottomBtnClickListener - Rich Button 이벤트 리스너 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setRichBottomBtnClickListener(btnClickListener1, btnClickListener2);</font> 
	 * @param ocl : APMSPopupUtil 에 설정되어 있는 btnEventListener 를 re-definition 해야 하고,
	 * void onClick() 함수를 오버라이드 시켜야 함.
	 * @return void
	 */
	
	public void setRichBottomBtnClickListener(Object ... ocl)
	{
		// Stored under a separate key from the text-button listeners, so the two kinds are indexed
		// separately.
		mResData.put("bottom_btn_rich_clickListener", ocl);
	}
	
	public btnEventListener getRichBottomBtnClickListener(int idx)
	{
		Object[] ocl = null;
		
		if(mResData.containsKey("bottom_btn_rich_clickListener"))
		{
			ocl = (Object[])mResData.get("bottom_btn_rich_clickListener");
			return (btnEventListener)ocl[idx];
		}
		else
			return null;
	}
	
	/**
	 * setRichLinkTouchListener - Rich 링크 터치 이벤트 리스너 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setRichLinkTouchListener(touchClickListener);</font> 
	 * @param otl : APMSPopupUtil 에 설정되어 있는 touchEventListener 를 re-definition 해야 하고,
	 * void onTouch() 함수를 오버라이드 시켜야 함.
	 * @return void
	 */
	
	public void setRichLinkTouchListener(Object otl)
	{
		// Accepts any Object, but getRichLinkTouchListener casts it to touchEventListener, so a
		// wrong type fails at that call, not here.
		mResData.put("web_link_rich_touchListener", otl);
	}
	
	public touchEventListener getRichLinkTouchListener()
	{
		touchEventListener otl = null;
		if(mResData.containsKey("web_link_rich_touchListener"))
		{
			otl = (touchEventListener)mResData.get("web_link_rich_touchListener");
			return otl;
		}
		else
			return null;
	}
	
	public void setLayoutXMLTextResId(String filename)
	{
		// Looks up a layout resource rather than a drawable; an unknown name stores 0.
		int reseouceId = mContext.getResources().getIdentifier(filename, "layout", mStrPackageName);
		mResData.put("layout_text_res_id", reseouceId);
	}
	
	public int getLayoutXMLTextResId()
	{
		return (Integer)mResData.get("layout_text_res_id");
	}
	
	public void setLayoutXMLRichResId(String filename)
	{
		int reseouceId = mContext.getResources().getIdentifier(filename, "layout", mStrPackageName);
		mResData.put("layout_rich_res_id", reseouceId);
	}
	
	public int getLayoutXMLRichResId()
	{
		return (Integer)mResData.get("layout_rich_res_id");
	}
	
	/**
	 * setXMLTextButtonType - XML 버튼 타입 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setXMLTextButtonType("Button"," Other");</font> 
	 * @param viewtype(for TextButton) : 뷰 타입 이름 (대소문자 상관 X)
	 * @return void
	 */
	public void setXMLTextButtonType(String ... viewtype)
	{
		mResData.put("xml_text_button_type", viewtype);
	}
	
	public String[] getXMLTextButtonType()
	{
		return (String[])mResData.get("xml_text_button_type");
	}
	
	/**
	 * setXMLTextButtonTagName - XML 버튼 태그명 설정 <br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setXMLTextButtonTagName("twoOpen"," Other");</font> 
	 * @param name(for TextButton) : xml 에 설정된 뷰의 tag 명과 동일하게 해야 함.
	 * @return void
	 */
	public void setXMLTextButtonTagName(String ... name)
	{
		// getMatchString compares a view's tag to strings with exact, case-sensitive equals,
		// unlike the case-insensitive type names taken by getViewType.
		mResData.put("xml_text_button_tag_name", name);
	}
	
	public String[] getXMLTextButtonTagName()
	{
		return (String[])mResData.get("xml_text_button_tag_name");
	}
	
	/**setXMLRichButtonType - XML 버튼 타입 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setXMLRichButtonType("Button"," Other");</font> 
	 * @param viewtype(for RichButton) : 뷰 타입 이름 (대소문자 상관 X)
	 * @return void
	 */
	public void setXMLRichButtonType(String ... viewtype)
	{
		mResData.put("xml_rich_button_type", viewtype);
	}
	
	public String[] getXMLRichButtonType()
	{
		return (String[])mResData.get("xml_rich_button_type");
	}
	
	/**
	 * setXMLRichButtonTagName - XML 버튼 태그명 설정<br/>
	 * <br/>
	 * <b>Example</b><br/><br/>
	 * <font color=red>mResData.setXMLRichButtonTagName("twoOpen"," Other");</font> 
	 * @param name(for RichButton) : xml 에 설정된 뷰의 tag 명과 동일하게 해야 함.
	 * @return void
	 */
	public void setXMLRichButtonTagName(String ... name)
	{
		mResData.put("xml_rich_button_tag_name", name);
	}
	
	public String[] getXMLRichButtonTagName()
	{
		return (String[])mResData.get("xml_rich_button_tag_name");
	}
	
	public void setXmlAndDefaultFlag(Boolean nXmlFlag)
	{
		mResData.put("xml_and_default_flag", nXmlFlag);
	}
	
	public Boolean getXmlAndDefaultFlag()
	{
		return (Boolean)mResData.get("xml_and_default_flag");
	}
	
	public void setActivity(Activity activity)
	{
		mResData.put("popup_activity", activity);
	}
	
	public Activity getActivity()
	{
		return (Activity)mResData.get("popup_activity");
	}
	
	/**
	 * 팝업 메시지 ID 설정<br/>
	 * @param msgList
	 * @return void<br/>
	 * */
	public void setMsgId(String msgList)
	{
		mResData.put("read_list", msgList);
	}
	
	public String getMsgId()
	{
		return (String)mResData.get("read_list");
	}
	
	/**
	 * Extends Serializable so that listener instances placed in mResData are Serializable values
	 * when writeExternal serializes the map.
	 */
	public interface btnEventListener extends Serializable
	{
		public void onClick();
	}
	
	public interface touchEventListener extends Serializable
	{
		public void onTouch();		
	}
	
	public void setWebLinkUrl(String url)
	{
		// Despite the key's prefix, the URL goes into mResData, not into SharedPreferences.
		mResData.put("pref_web_link_url", url);
	}
	
	public String getWebLinkUrl()
	{
		return (String)mResData.get("pref_web_link_url");
	}
	
	/**
	 * Returns the first view in breadth-first order, starting with view itself, whose class fits
	 * nType and whose tag equals strName, or null if none does. nType uses getViewType's codes; 0
	 * or any value outside 1 to 8 matches nothing.
	 */
	public View getSerachView(View view, int nType, String strName)
	{
		ArrayList<View> allViewsWithinMyTopView = (ArrayList<View>) getAllChildrenBFS(view);
		// count follows the list position of child so that the matching view can be fetched after
		// the loop.
		int count = 0;
		boolean bSuccess = false;
		
		Iterator<View> iter = allViewsWithinMyTopView.iterator();
		while(iter.hasNext())
		{
			View child = iter.next();
			// The checks use instanceof, so subclasses match too: a Button is a TextView, so code
			// 1 can return a tagged Button, and code 5 can return an ImageButton.
			switch (nType)
			{
				case 1://PA_TEXTVIEW
					if(child instanceof TextView)
						bSuccess = getMatchString(child, strName);
					break;
				case 2://PA_LINEARLAYOUT
					if(child instanceof LinearLayout)
						bSuccess = getMatchString(child, strName);
					break;
				case 3://PA_WEBVIEW
					if(child instanceof WebView)
						bSuccess = getMatchString(child, strName);
					break;
				case 4://PA_PROGRESSBAR
					if(child instanceof ProgressBar)
						bSuccess = getMatchString(child, strName);
					break;
				case 5://PA_IMAGEVIEW
					if(child instanceof ImageView)
						bSuccess = getMatchString(child, strName);
					break;
				case 6://PA_BUTTON
					if(child instanceof Button)
						bSuccess = getMatchString(child, strName);
					break;
				case 7://PA_IMAGEBUTTON
					if(child instanceof ImageButton)
						bSuccess = getMatchString(child, strName);
					break;
				case 8://PA_RELATIVELAYOUT
					if(child instanceof RelativeLayout)
						bSuccess = getMatchString(child, strName);
					break;
			}
			
			// Stops before count is incremented, so count still indexes the matching view.
			if(bSuccess)
				break;
			
			count++;
		}
		
		return bSuccess ? allViewsWithinMyTopView.get(count) : null;
	}
	
	/**
	 * Maps a type name, ignoring case, to codes 1 to 8, for example "ImageButton" to 7; any other
	 * name gives 0. strType is logged first and must not be null, since toLowerCase is called on
	 * it.
	 */
	@SuppressLint("DefaultLocale")
	public int getViewType(String strType)
	{
		int nType = 0;
		
		CLog.e(strType);
		
		if(strType.toLowerCase().equals("textview"))
			nType = 1;
		else if(strType.toLowerCase().equals("linearlayout"))
			nType = 2;
		else if(strType.toLowerCase().equals("webview"))
			nType = 3;
		else if(strType.toLowerCase().equals("progressbar"))
			nType = 4;
		else if(strType.toLowerCase().equals("imageview"))
			nType = 5;
		else if(strType.toLowerCase().equals("button"))
			nType = 6;
		else if(strType.toLowerCase().equals("imagebutton"))
			nType = 7;
		else if(strType.toLowerCase().equals("relativelayout"))
			nType = 8;
		
		return nType;
	}
	
	/**
	 * Lists v and every descendant breadth-first: v first, then its children, then their children;
	 * views that are not ViewGroups are kept as leaves.
	 */
	private List<View> getAllChildrenBFS(View v) 
	{
		List<View> visited = new ArrayList<View>();
		List<View> unvisited = new ArrayList<View>();
		unvisited.add(v);
		
		while (!unvisited.isEmpty()) 
		{
			// Taking from the front makes the list a queue; taking from the end would give
			// depth-first order and change which view getSerachView finds first.
			View child = unvisited.remove(0);
			visited.add(child);
			if (!(child instanceof ViewGroup)) 
				continue;
			ViewGroup group = (ViewGroup) child;
			final int childCount = group.getChildCount();
			for (int i=0; i<childCount; i++) 
				unvisited.add(group.getChildAt(i));
		}
		
		return visited;
	}
	
	/**
	 * True only when the view has a tag whose toString equals strCompare exactly; an untagged view
	 * never matches.
	 */
	private Boolean getMatchString(View nView, String strCompare)
	{
		Boolean bRet = false;
		
		if(nView.getTag() != null)
		{
			if(nView.getTag().toString().equals(strCompare))
			{
				bRet = true;
			}
		}		
		
		return bRet;
	}
}
