// Stand-in for AppIntro's SliderPage model (com.github.paolorotolo.appintro.model): a slide's description, of which the app only makes empty ones.
package com.github.paolorotolo.appintro.model;

public class SliderPage {
    public SliderPage() {
    }
}
