/*
 * Shows three guide pages in a ViewPager with page dots, and stores the app version under the
 * "1.0" preference key as soon as it opens. Once that key is set, DjxActivity skips the guide,
 * even if the user leaves this screen early. xUtils injection fills vp and vg, and it must run
 * before initViewPager and initPoint use them. Scrolling drives changePage, which hides the dots
 * near the last page. Both the last page's button and the skip text open MainActivity and close
 * the guide.
 */
package com.ralnetor.ly_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnetor.ly_app.adapter.GuidePageAdapter;
import com.ralnetor.ly_app.update.UpdateUtils;
import com.ralnetor.ly_app.utils.ScreenStatusUtils;
import com.ralnetor.ly_app.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener{
    private List<View> views;
    @ViewInject(R.id.guide_vp)
    private ViewPager vp;
    @ViewInject(R.id.guide_ll_point)
    private LinearLayout vg;
    private ImageView []ivPointArray;
    private static final int []pics = {
            R.layout.activity_guide_1,
            R.layout.activity_guide_2,
            R.layout.activity_guide_3
    };

    private Button btnTomain;//进入按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenStatusUtils.setTransparentStatusBar(this);//沉浸式
        setContentView(R.layout.activity_guide);
        // Fills the @ViewInject fields vp and vg; initViewPager and initPoint below would hit null
        // views without this call.
        x.view().inject(this);
        UpdateUtils updateUtils = new UpdateUtils(this);
        String versionName = updateUtils.getVersion();
        // Saved before any page is shown, so the version is recorded even if the user leaves
        // without tapping either button.
        SharedPreferencesUtil.saveObject(this,"1.0",versionName);
        views = new ArrayList<>();
        initViewPager();
        initPoint();
        findViewById(R.id.tv_tiaoguo).setOnClickListener(this);
    }

    /**
     * 初始化引导点
     */
    private void initPoint(){
        ivPointArray = new ImageView[pics.length];
        // Builds pics.length - 1 dots, which is two for three pages, and the array's final slot is
        // never filled. The first dot has no left margin and the ergedian image; the rest get a
        // 20-pixel gap and yigedian. Nothing in this class changes their images afterwards.
        for (int i = 0;i<pics.length-1;i++){
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i<1)
                ll.setMargins(0, 0, 0, 0);
            else
                ll.setMargins(20,0,0,0);
            ImageView image = new ImageView(this);
            image.setLayoutParams(ll);
            ivPointArray[i] = image;
            if(i==0){
                ivPointArray[i].setBackgroundResource(R.drawable.ic_ergedian);
            }else {
                ivPointArray[i].setBackgroundResource(R.drawable.ic_yigedian);
            }
            vg.addView(ivPointArray[i]);
        }
    }


    /**
     * 初始化ViewPager
     */
    private void initViewPager(){
        for (int i = 0;i<pics.length;i++){
            final View view = LayoutInflater.from(this).inflate(pics[i],null);
            //根据不同的layout作出不同反应
            if(i==pics.length-1){
                btnTomain = (Button)view.findViewById(R.id.btn_tomain);
                btnTomain.setTag("enterToMain");
                btnTomain.setOnClickListener(this);
            }
            views.add(view);
        }
        vp.setAdapter(new GuidePageAdapter(this,views));
        vp.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Called on every scroll frame, not only when a page settles, so the dots can vanish
        // partway through the swipe onto the last page.
        changePage(position,positionOffsetPixels);

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 换页
     * @param position
     */
    private void changePage(int position,int positionOffsetPixels){
        // 3, 2 and 1 match pics.length, the last page index and the page before it, so adding or
        // removing a guide page means updating them. The dots go once the last page is more than
        // 400 pixels in, and stay gone on it.
        if(position<3){
            vg.setVisibility(View.VISIBLE);
            if(position==2||(position==1&&positionOffsetPixels>400)){
                vg.setVisibility(View.GONE);
            }
        }else{
            vg.setVisibility(View.GONE);
        }
    }

    public void toFinish(){
        finish();
    }

    @Override
    public void onClick(View v) {
        // The button is matched by its tag and the skip text by its id. Both open a new
        // MainActivity with no extras and close the guide.
        if((v.getTag()!=null&&v.getTag().equals("enterToMain"))||v.getId()==R.id.tv_tiaoguo) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}
