/*
 * Shows a splash image loaded from BuildConfig.fileDown plus the "imgurl" extra, then moves on. It
 * goes to MainActivity, or to GuideActivity if nothing is stored yet under the "1.0" preference
 * key. A successful image load starts a countdown that leaves on its own, while a missing image or
 * a load error leaves at once. Tapping the image opens MainActivity with the incoming intent, and
 * the skip text leaves early.
 */
package com.ralnetor.ly_app;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetor.ly_app.utils.SharedPreferencesUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class DjxActivity extends AppCompatActivity {

    private CountDownTimer timer;
    private ImageView imageView;
    private TextView tvTiaozhuan;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dajiuxing);
        imageView = (ImageView) findViewById(R.id.img_onclick);
        tvTiaozhuan = (TextView) findViewById(R.id.tv_tiaozhuan);

        final Intent intent = getIntent();
        final String customURl = intent.getStringExtra("customURl");
        findViewById(R.id.img_onclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The incoming intent is reused with a new target, so all of its extras go along
                // to MainActivity. customURl is put back under the same key it was read from.
                intent.setClass(DjxActivity.this, MainActivity.class);
                intent.putExtra("customURl",customURl);
                startActivity(intent);
                finish();
            }
        });
        tvTiaozhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toNextActivity();
            }
        });
        String url = intent.getStringExtra("imgurl");
        Log.i("===djx===", String.valueOf(url));
        if(!TextUtils.isEmpty(url)){
            x.image().bind(imageView, BuildConfig.fileDown+url, new Callback.CommonCallback<Drawable>() {
                @Override
                public void onSuccess(Drawable drawable) {
                    countDown();
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    toNextActivity();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }else {
            toNextActivity();
        }

    }

    private void toNextActivity(){
        // Key "1.0" holds whatever GuideActivity saved. An empty or absent value sends the user to
        // the guide first.
        String isFirst = (String)SharedPreferencesUtil.readObject(this,"1.0");
        Intent in = new Intent();
        if(!TextUtils.isEmpty(isFirst)){
            in.setClass(this,MainActivity.class);
        }else{
            in.setClass(this,GuideActivity.class);
        }
        startActivity(in);
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending tick or onFinish from starting another activity after this
        // one is gone.
        if(timer!=null){
            timer.cancel();
        }
    }

    /**
     * 广告倒计时，结束后跳转
     */
    private void countDown() {
        timer = new CountDownTimer(5500, 1000) {
            public void onTick(long millisUntilFinished) {
                tvTiaozhuan.setText("跳过" + (millisUntilFinished / 1000));
                // With 5500 ms and 1-second ticks, the label counts roughly 5, 4, 3, 2, 1, and the
                // tick that shows 1 already leaves, about 1.5 seconds early. onFinish only acts if
                // that tick does not arrive.
                if((millisUntilFinished / 1000) == 1){
                    timer.cancel();
                    toNextActivity();
                }
            }

            public void onFinish() {
                toNextActivity();
            }
        };
        timer.start();
    }

}
