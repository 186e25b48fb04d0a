/*
 * Holds one guide page's asset URL for each of four languages.
 */
package app.guide

data class GuideInfo (val enUrl: String, val cnUrl: String, val deUrl: String, val csUrl: String)
