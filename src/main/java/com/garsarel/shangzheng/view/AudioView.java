/*
 * A single audio item inflated from view_audio. It shows a duration counter, a short date, a
 * play/pause icon, and a rotating progress image used while loading. It holds the full duration in
 * milliseconds and the audio path for the caller. The caller drives its state by calling progress
 * and then progressOK around loading, switchSelect to toggle the icon, and setCurrentTime to show
 * time left.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

/**
 * @Description: 单个音频
 */
public class AudioView extends LinearLayout {
	private ImageView ivProgress;
	private ImageView ivSelect;
	private TextView tvTime;
	private TextView tvDaty;
	private Animation operatingAnim;
	private long time;
	private String path;
	private Context context;
	public AudioView(Context context) {
		this(context, null);
	}

	public AudioView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public AudioView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	private void initView(){
		// Inflating with this as root attaches the layout's views directly inside this
		// LinearLayout.
		View view = View.inflate(getContext(), R.layout.view_audio, this);
		ivProgress = (ImageView) view.findViewById(R.id.iv_progress);
		ivSelect = (ImageView) view.findViewById(R.id.iv_select);
		tvTime = (TextView) view.findViewById(R.id.tv_time);
		tvDaty = (TextView) view.findViewById(R.id.tv_daty);
		// The linear interpolator keeps the spin at a constant speed instead of easing in and out.
		operatingAnim = AnimationUtils.loadAnimation(context,R.anim.progerss_anim);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}
	
	public void setTime(long time){
		this.time = time;
		String strTime = timeLong2String(time);
		tvTime.setText(strTime);
	}
	
	public void setCurrentTime(long currentTime){
		// Shows time remaining: with time 65000 and currentTime 5000 the text becomes "01'00\"".
		String strTime = timeLong2String(time-currentTime);
		tvTime.setText(strTime);
	}
	
	public long getTime(){
		return time;
	}
	
	public void setDaty(String daty){
		// For a "yyyy-MM-ddT…" value, this keeps the date part and drops the first two year
		// digits, giving "yy-MM-dd".
		tvDaty.setText(daty.split("T")[0].substring(2));
	}
	
	private String timeLong2String(long time){
		String time2 = "";
		String mm = "";
		String ss = "";
		// Example: 125000 ms gives 125 s, then "02'05\""; from 100 minutes up the minutes show
		// three digits.
		time=time/1000;
		mm = time/60<10? "0"+time/60 : ""+time/60;
		ss = time%60<10? "0"+time%60 : ""+time%60;
		time2 = mm+"'"+ss+"\"";
		return time2;
	}
	
	public void switchSelect(boolean isPlayer){
		// true shows the pause icon while audio plays, and false shows the play icon.
		if(isPlayer){
			 ivSelect.setBackgroundResource(R.drawable.audio_pause);
		}else{
			ivSelect.setBackgroundResource(R.drawable.audio_play);
		}
	}
	
	public void progress(){
		// The play/pause icon is hidden while the spinner runs; progressOK reverses this and stops
		// the animation.
		ivProgress.setVisibility(View.VISIBLE);
		ivProgress.startAnimation(operatingAnim);
		ivSelect.setVisibility(View.GONE);
	}
	
	public void progressOK(){
		ivProgress.setVisibility(View.GONE);
		ivProgress.clearAnimation();
		ivSelect.setVisibility(View.VISIBLE);
	}
	
	public void setPath(String path){
		this.path = path;
	}
	public String getPath(){
		return path;
	}
}
