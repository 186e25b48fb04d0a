/*
 * Paints soft shadows on a Canvas with gradient shaders: a radial fade around an arc segment and a
 * vertical linear fade along a rectangle. setShadowColor derives three shades of one color at
 * falling alpha, and both gradients use them. Both draw methods modify the RectF they are given
 * and draw between save and restore after applying the caller's matrix.
 */
package ui.shadow;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowDrawer {
    /**
     * These static buffers are shared by every ShadowDrawer and rewritten on each draw, so draws
     * must happen one at a time.
     */
    private static final float[] linearPositions = new float[]{0.0F, 0.5F, 1.0F};
    private static final float[] radialPositions = new float[]{0.0F, 0.0F, 0.5F, 1.0F};
    private static final int[] linearColors = new int[3];
    private static final int[] radialColors = new int[4];

    private final Paint radialPaint;
    private final Paint linearPaint;
    private final Paint arcPaint;
    private final Paint clipPaint;
    private final Path arcPath;
    private int strongColor;
    private int mediumColor;
    private int weakColor;


    /**
     * arcPaint must exist before setShadowColor colors it. linearPaint is copied from radialPaint
     * only after the FILL style is set, so it inherits that style.
     */
    public ShadowDrawer(int color) {
        this.arcPath = new Path();
        this.clipPaint = new Paint();
        this.arcPaint = new Paint();
        this.setShadowColor(color);
        this.radialPaint = new Paint(4);
        this.clipPaint.setColor(0);
        this.radialPaint.setStyle(Paint.Style.FILL);
        this.linearPaint = new Paint(this.radialPaint);
    }

    public ShadowDrawer() {
        this(-16777216);
    }

    public void drawRadialArc(Canvas canvas, Matrix matrix, RectF bounds, int elevation, float startAngle, float sweepAngle) {
        // A negative sweep draws inside the bounds: there is no clip path and no inset, and the
        // color order is reversed so the strongest shade sits at the rim.
        boolean drawInside = sweepAngle < 0.0F;
        Path path = this.arcPath;
        int[] colors;
        if (drawInside) {
            colors = radialColors;
            colors[0] = 0;
            colors[1] = this.weakColor;
            colors[2] = this.mediumColor;
            colors[3] = this.strongColor;
        } else {
            path.rewind();
            path.moveTo(bounds.centerX(), bounds.centerY());
            path.arcTo(bounds, startAngle, sweepAngle);
            path.close();
            float inset = (float) (-elevation);
            bounds.inset(inset, inset);
            colors = radialColors;
            colors[0] = 0;
            colors[1] = this.strongColor;
            colors[2] = this.mediumColor;
            colors[3] = this.weakColor;
        }

        float maxRadius = bounds.width() / 2.0F;
        // Returns before canvas.save, which keeps save and restore balanced and avoids a zero or
        // negative gradient radius.
        if(maxRadius <= 0.0F) return;

        // Example: elevation 10 and an inset width of 100 give maxRadius 50, shadowRatio 0.2 and
        // ratio 0.8. The positions become 0, 0.8, 0.9 and 1.0, so the fade fills the outer 20
        // percent of the radius.
        float shadowRatio = (float) elevation / maxRadius;

        float ratio = 1.0F - shadowRatio;
        float[] positions = radialPositions;
        positions[1] = ratio;
        positions[2] = (1.0F - ratio) / 2.0F + ratio;

        RadialGradient shader = new RadialGradient(
            bounds.centerX(), bounds.centerY(),
            maxRadius, radialColors,
            positions, Shader.TileMode.CLAMP
        );
        radialPaint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        canvas.scale(1.0F, bounds.height() / bounds.width());
        
        if (!drawInside) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawPath(path, this.clipPaint);
        }
        
        canvas.drawArc(bounds, startAngle, sweepAngle, true, this.radialPaint);
        canvas.restore();
    }

    /**
     * Example: top 0, bottom 20 and elevation 4 give bottom 24, then the offset makes top -4 and
     * bottom 20. The rectangle grows upward by elevation and fades from transparent at the top to
     * the strong shade at the bottom.
     */
    public void drawLinearShadow(Canvas canvas, Matrix matrix, RectF bounds, int elevation) {
        bounds.bottom = bounds.bottom + (float) elevation;
        bounds.offset(0.0F, (float) (-elevation));
        int[] colors = linearColors;
        colors[0] = this.weakColor;
        colors[1] = this.mediumColor;
        colors[2] = this.strongColor;

        float x = bounds.left;
        float y1 = bounds.top;
        float y2 = bounds.bottom;
        LinearGradient shader = new LinearGradient(
            x, y1, x, y2, linearColors, linearPositions, Shader.TileMode.CLAMP);

        linearPaint.setShader(shader);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, linearPaint);
        canvas.restore();
    }

    public Paint getArcPaint() {
        return this.arcPaint;
    }

    /**
     * Keeps the color's RGB and sets alpha to 68, 20 and 0 for the three shades.
     */
    public void setShadowColor(int color) {
        int color4 = ColorUtils.setAlphaComponent(color, 68);
        int color2 = ColorUtils.setAlphaComponent(color, 20);
        this.strongColor = color4;
        this.mediumColor = color2;
        this.weakColor = ColorUtils.setAlphaComponent(color, 0);
        this.arcPaint.setColor(color4);
    }
}
