package app.guide

/**
 * Entries map to asset pages under taldabex_<lang> folders; only en, cn and de are filled, and cs is
 * empty in every entry.
 */
enum class TaldabexGuideStep(val info: GuideInfo) {
    /**
     * Ordinal 0 points at step1.html, so for the first twelve entries the file number is the
     * ordinal plus one; moving or inserting an entry shifts ordinals without renaming files.
     */
    USE_SKILL(GuideInfo("file:///android_asset/taldabex_en/step1.html",
        "file:///android_asset/taldabex_cn/step1.html",
        "file:///android_asset/taldabex_de/step1.html",
        "")),
    CLEAN_READ(GuideInfo("file:///android_asset/taldabex_en/step2.html",
        "file:///android_asset/taldabex_cn/step2.html",
        "file:///android_asset/taldabex_de/step2.html",
        "")),
    SWEEP(GuideInfo("file:///android_asset/taldabex_en/step3.html",
        "file:///android_asset/taldabex_cn/step3.html",
        "file:///android_asset/taldabex_de/step3.html",
        "")),
    FAN_AND_WATER(GuideInfo("file:///android_asset/taldabex_en/step4.html",
        "file:///android_asset/taldabex_cn/step4.html",
        "file:///android_asset/taldabex_de/step4.html",
        "")),
    SPOT(GuideInfo("file:///android_asset/taldabex_en/step5.html",
        "file:///android_asset/taldabex_cn/step5.html",
        "file:///android_asset/taldabex_de/step5.html",
        "")),
    REGION(GuideInfo("file:///android_asset/taldabex_en/step6.html",
        "file:///android_asset/taldabex_cn/step6.html",
        "file:///android_asset/taldabex_de/step6.html",
        "")),
    DRAW(GuideInfo("file:///android_asset/taldabex_en/step7.html",
        "file:///android_asset/taldabex_cn/step7.html",
        "file:///android_asset/taldabex_de/step7.html",
        "")),
    SMART_PARTITION(GuideInfo("file:///android_asset/taldabex_en/step8.html",
        "file:///android_asset/taldabex_cn/step8.html",
        "file:///android_asset/taldabex_de/step8.html",
        "")),
    V_WALL(GuideInfo("file:///android_asset/taldabex_en/step9.html",
        "file:///android_asset/taldabex_cn/step9.html",
        "file:///android_asset/taldabex_de/step9.html",
        "")),
    /**
     * FORBIDDEN has ordinal 9 and uses step10.html, matching the plus-one rule.
     */
    FORBIDDEN(GuideInfo("file:///android_asset/taldabex_en/step10.html",
        "file:///android_asset/taldabex_cn/step10.html",
        "file:///android_asset/taldabex_de/step10.html",
        "")),
    MANUAL_SWEEP(GuideInfo("file:///android_asset/taldabex_en/step11.html",
        "file:///android_asset/taldabex_cn/step11.html",
        "file:///android_asset/taldabex_de/step11.html",
        "")),
    /**
     * LOAD_MAP, ordinal 11, is the last numbered page, step12.html.
     */
    LOAD_MAP(GuideInfo("file:///android_asset/taldabex_en/step12.html",
        "file:///android_asset/taldabex_cn/step12.html",
        "file:///android_asset/taldabex_de/step12.html",
        "")),
    /**
     * QUICK_EXPLORE, ordinal 12, breaks the numbering and uses a named file; the trailing comma
     * after it is allowed in Kotlin enums.
     */
    QUICK_EXPLORE(GuideInfo("file:///android_asset/taldabex_en/guide_sweep_quick_explore.html",
        "file:///android_asset/taldabex_cn/guide_sweep_quick_explore.html",
        "file:///android_asset/taldabex_de/guide_sweep_quick_explore.html",
        "")),
}
