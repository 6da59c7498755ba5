package com.norsavan.book;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.model.SliderPage;

// صفحه معرفی برنامه با اسلایدها

public class IntroActivity extends AppIntro {
    /**
     * Slides appear in the order of the addSlide calls below, each layout wrapped in a
     * PageFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // اضافه کردن اسلایدها، هر کدام با layout خودش
        addSlide(PageFragment.newInstance(R.layout.fragment_first_intro));
        addSlide(PageFragment.newInstance(R.layout.fragment_second_intro));
        addSlide(PageFragment.newInstance(R.layout.fragment_third_intro));
        addSlide(PageFragment.newInstance(R.layout.fragment_fourth_intro));
        addSlide(PageFragment.newInstance(R.layout.fragment_fifth_intro));
        addSlide(PageFragment.newInstance(R.layout.fragment_sixth_intro));
        addSlide(PageFragment.newInstance(R.layout.fragment_seventh_intro));
        addSlide(PageFragment.newInstance(R.layout.fragment_eighth_intro));

        SliderPage sliderPage = new SliderPage();
        SliderPage sliderPage1 = new SliderPage();

        // تنظیم دکمه "رد شدن" کمک می‌کنه که کاربر بتونه مستقیماً به محتوای اصلی بره.
        showSkipButton(true);
        setProgressButtonEnabled(true);

        // غیرفعال کردن ارتعاش
        setVibrate(false);
        setVibrateIntensity(30);
    }

    @Override
    public void onDonePressed(Fragment f) {
        super.onDonePressed(f);
        // رفتن به MainActivity بعد از پایان معرفی
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish(); // بستن IntroActivity برای جلوگیری از بازگشت کاربر به صفحه معرفی.
    }

    @Override
    public void onSkipPressed(Fragment f) {
        super.onSkipPressed(f);
        // Skip leads to the same place as Done. If one path changes, the other should change to
        // match so both still reach MainActivity.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish(); // این بخش دقیقاً مثل onDonePressed است و اطمینان می‌ده که کاربر بتواند از صفحه معرفی عبور کند.
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        // Only delegates to AppIntro, so slide changes behave as the library defines.
        super.onSlideChanged(oldFragment, newFragment);
    }
}
