/*
 * Maps each guide topic to its tesla asset pages; declaration order fixes ordinal and values()
 * order. The entry names match the other step enum one for one, so TeslaGuideStep.valueOf on a
 * TaldabexGuideStep name finds the matching topic.
 */
package app.guide

/**
 * Same entries and file numbering as TaldabexGuideStep, but under tesla_<lang> folders; only en and
 * cs are filled.
 */
enum class TeslaGuideStep(val info: GuideInfo) {
    /**
     * Ordinal 0 uses step1.html in both filled slots; the first twelve entries keep the file
     * number equal to the ordinal plus one.
     */
    USE_SKILL(GuideInfo("file:///android_asset/tesla_en/step1.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step1.html")),
    CLEAN_READ(GuideInfo("file:///android_asset/tesla_en/step2.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step2.html")),
    SWEEP(GuideInfo("file:///android_asset/tesla_en/step3.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step3.html")),
    FAN_AND_WATER(GuideInfo("file:///android_asset/tesla_en/step4.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step4.html")),
    SPOT(GuideInfo("file:///android_asset/tesla_en/step5.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step5.html")),
    REGION(GuideInfo("file:///android_asset/tesla_en/step6.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step6.html")),
    DRAW(GuideInfo("file:///android_asset/tesla_en/step7.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step7.html")),
    SMART_PARTITION(GuideInfo("file:///android_asset/tesla_en/step8.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step8.html")),
    V_WALL(GuideInfo("file:///android_asset/tesla_en/step9.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step9.html")),
    FORBIDDEN(GuideInfo("file:///android_asset/tesla_en/step10.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step10.html")),
    MANUAL_SWEEP(GuideInfo("file:///android_asset/tesla_en/step11.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step11.html")),
    /**
     * LOAD_MAP at ordinal 11 is the last numbered file, step12.html.
     */
    LOAD_MAP(GuideInfo("file:///android_asset/tesla_en/step12.html",
        "",
        "",
        "file:///android_asset/tesla_cs/step12.html")),
    /**
     * QUICK_EXPLORE uses the named guide_sweep_quick_explore.html file in both en and cs, ending
     * the numbered run.
     */
    QUICK_EXPLORE(GuideInfo("file:///android_asset/tesla_en/guide_sweep_quick_explore.html",
        "",
        "",
        "file:///android_asset/tesla_cs/guide_sweep_quick_explore.html")),
}
