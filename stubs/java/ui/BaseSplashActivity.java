// Stand-in for an unserved library (an animated splash screen base): only the members SplashActivity uses.
// It reveals the background, draws the path's stroke, then its fill, animates the title, and then calls
// onCreateContent(); each step lasts the duration set in the SplashConfig.
package ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.PathParser;

import com.daimajia.androidanimations.library.YoYo;

import splash.SplashConfig;

public abstract class BaseSplashActivity extends AppCompatActivity {

    /** Shown by the subclass while it waits after the animations; hidden at first. */
    public ProgressBar loadingView;

    /** Called in onCreate to fill the splash settings. */
    public abstract void applyConfig(SplashConfig config);

    /** Called once every animation has finished. */
    public abstract void onCreateContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashConfig config = new SplashConfig();
        applyConfig(config);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(ContextCompat.getColor(this, config.backgroundColor));
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        PathView pathView = new PathView(this, config);
        int width = getResources().getDisplayMetrics().widthPixels / 2;
        column.addView(pathView, new LinearLayout.LayoutParams(width, width * config.originalHeight / config.originalWidth));
        TextView titleView = new TextView(this);
        titleView.setText(config.title);
        titleView.setTextColor(ContextCompat.getColor(this, config.titleTextColor));
        titleView.setTextSize(config.titleTextSize);
        titleView.setVisibility(View.INVISIBLE);
        column.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        loadingView = new ProgressBar(this);
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
        setContentView(root);

        float pivotX = (config.revealFlagX & Gravity.RIGHT) == Gravity.RIGHT ? 1f : 0f;
        float pivotY = (config.revealFlagY & Gravity.BOTTOM) == Gravity.BOTTOM ? 1f : 0f;
        Animation reveal = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        reveal.setDuration(config.revealDuration);
        root.startAnimation(reveal);

        Handler handler = new Handler(Looper.getMainLooper());
        long at = config.revealDuration;
        handler.postDelayed(() -> pathView.setStep(1), at);
        at += config.pathStrokeDuration;
        handler.postDelayed(() -> pathView.setStep(2), at);
        at += config.pathFillDuration;
        handler.postDelayed(() -> {
            titleView.setVisibility(View.VISIBLE);
            YoYo.with(config.titleTechnique).duration(config.titleDuration).playOn(titleView);
        }, at);
        at += config.titleDuration;
        handler.postDelayed(this::onCreateContent, at);
    }

    /** Draws the config's path scaled to the view: nothing at step 0, the stroke at step 1, stroke and fill at 2. */
    static final class PathView extends View {
        final Path path;
        final SplashConfig config;
        final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        int step;

        PathView(Context context, SplashConfig config) {
            super(context);
            this.config = config;
            path = PathParser.createPathFromPathData(config.path);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(config.pathStrokeSize);
            stroke.setColor(ContextCompat.getColor(context, config.pathStrokeColor));
            fill.setColor(ContextCompat.getColor(context, config.pathFillColor));
        }

        void setStep(int step) {
            this.step = step;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (step == 0) {
                return;
            }
            Matrix matrix = new Matrix();
            matrix.setScale((float) getWidth() / config.originalWidth, (float) getHeight() / config.originalHeight);
            Path scaled = new Path();
            path.transform(matrix, scaled);
            if (step == 2) {
                canvas.drawPath(scaled, fill);
            }
            canvas.drawPath(scaled, stroke);
        }
    }
}
