/*
 * Shows a full-screen about screen whose single text view is filled at startup with a fixed
 * Persian description. The text is drawn in a custom font loaded from the app's assets.
 */
package com.weltarix.pafcoapp;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

public class AboutApp extends Activity{
    TextView textView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the layout is inflated, so the status bar is hidden
        // from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN  , WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView(R.layout.aboutapp);
        // The font file is loaded again each time the activity is created; if the asset is
        // missing, createFromAsset throws and onCreate aborts.
        Typeface typeface=Typeface.createFromAsset(getAssets(), "fonts/BYekan.ttf");

        textView=(TextView)findViewById(R.id.textView16);
        textView.setTypeface(typeface);
        // Two literal paragraphs are joined here. The first contains a non-breaking space and a
        // line break, and the second starts with a space so it runs on from the first.
        StringBuilder sb=new StringBuilder();
        sb.append( "از آنجایی که اطلاعات نقش اساسی در تصمیم گیری های مدیریتی ایفا میکند.استفاده" +
                " از سیستم های مدیریت اطلاعات به صورت یکپارچه ضرورتی انکار ناپذیر است. نرم افزار PafcoERPیک نرم افزار یکپارچه است که کلیه زیر سیستم" +
                " های آن با هم در ارتباط و تعامل است در این سیستم کلیه گردش کارها لحاظ شده است.\u00a0بطوریکه با ورود به پورتال به کلیه بخش های نرم افزار دسترسی خواهید داشت و هر کاربر سطوح دسترسی خود را دارد و در بخش هایی که دسترسی دارد میتواند فعالیت نماید.\n" +
                " محصولات این شرکت تحت وب Full Web base و تحت سیستم های تلفن همراه ارایه می شوند و سطوح امنیت در بالاترین گرید در آن رعایت شده است بطوریکه این شرکت گرید A در زمینه امنیت را از سازمان فناوری اطلاعات ایران دریافت نموده است. شرکت پافکو عضو سازمان نظام صنفی رایانه ای کشور و عضو شورای عالی انفورماتیک نیز می باشد. این شرکت فعالیت رسمی خود را از سال 82 آغاز نموده است و تا کنون با جذب بیش از 500 مشتری توانسته است خدمات قابل توجهی در راستای اعتلای کشور عزیزمان داشته باشد.");
        sb.append(" ما در پافکو بر آنیم که با افزایش هر چه بیشتر خدمات و کیفیت محصولاتمان، رضایت شما مشتریان گرامی را جلب نماییم.");

        // This text replaces whatever the layout gave the view.
        textView.setText(sb.toString());
    }
}
