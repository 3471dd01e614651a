/*
 * Playback is a Runnable on a main-looper Handler. It reposts itself every 16 ms until the elapsed
 * time reaches the duration, then tells the listener the animation has ended. Calling a() again
 * removes any pending frame first, so at most one loop runs. Without a decoded Movie, only the
 * listener's timing runs and nothing is drawn.
 */
package com.cunoraz.gifview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Replacement for the GifView library (com.cunoraz.gifview.library.GifView, in the
 * modified form the app calls; no registry serves it): plays a GIF resource once.
 * setGifResource(int) loads it; a() = play; while it plays the listener a_2 is told
 * a(currentMs, totalMs) on every frame of the main looper's clock, and a() at the end.
 * The length is android.graphics.Movie's where it decodes, else the sum of the GIF's frame
 * delays, else 3000 ms; frames are drawn with Movie where it decodes.
 */
public class GifView extends View {

    public interface a_2 {
        void a();

        void a(int currentMs, int totalMs);
    }

    private static final int FRAME_MS = 16;
    private static final int PLAIN_DURATION_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private a_2 listener;
    private Movie movie;
    private int gifWidth;
    private int gifHeight;
    private int duration = PLAIN_DURATION_MS;
    private long startTime;
    private int currentTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            currentTime = (int) Math.min(SystemClock.uptimeMillis() - startTime, duration);
            invalidate();
            if (listener != null) {
                listener.a(currentTime, duration);
            }
            if (currentTime < duration) {
                handler.postDelayed(this, FRAME_MS);
            } else if (listener != null) {
                listener.a();
            }
        }
    };

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setOnUpdateAnimTimeListener(a_2 listener) {
        this.listener = listener;
    }

    public void setGifResource(int resId) {
        byte[] data = readAll(resId);
        movie = Movie.decodeByteArray(data, 0, data.length);
        if (data.length >= 10) {
            gifWidth = (data[6] & 0xff) | (data[7] & 0xff) << 8;
            gifHeight = (data[8] & 0xff) | (data[9] & 0xff) << 8;
        }
        int delays = frameDelays(data);
        if (movie != null && movie.duration() > 0) {
            duration = movie.duration();
        } else if (delays > 0) {
            duration = delays;
        } else {
            duration = PLAIN_DURATION_MS;
        }
        if (movie != null && movie.width() > 0) {
            gifWidth = movie.width();
            gifHeight = movie.height();
        }
        requestLayout();
        invalidate();
    }

    /** Plays the GIF once from its start. */
    public void a() {
        handler.removeCallbacks(frame);
        startTime = SystemClock.uptimeMillis();
        currentTime = 0;
        handler.post(frame);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(gifWidth, widthMeasureSpec), resolveSize(gifHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || gifWidth <= 0 || gifHeight <= 0) {
            return;
        }
        movie.setTime(currentTime >= duration ? Math.max(duration - 1, 0) : currentTime);
        canvas.save();
        canvas.scale(getWidth() / (float) gifWidth, getHeight() / (float) gifHeight);
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }

    private byte[] readAll(int resId) {
        InputStream in = getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Sum of the frame delays in the GIF's graphic control extensions, in ms (0 if none). */
    private static int frameDelays(byte[] d) {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') {
            return 0;
        }
        int total = 0;
        int i = 13;
        if ((d[10] & 0x80) != 0) {
            i += 3 * (1 << ((d[10] & 0x07) + 1));
        }
        while (i < d.length) {
            int block = d[i] & 0xff;
            if (block == 0x21 && i + 1 < d.length) {
                if ((d[i + 1] & 0xff) == 0xf9 && i + 5 < d.length) {
                    int delay = (d[i + 4] & 0xff) | (d[i + 5] & 0xff) << 8;
                    total += (delay > 1 ? delay : 10) * 10;
                }
                i = skipSubBlocks(d, i + 2);
            } else if (block == 0x2c && i + 9 < d.length) {
                int packed = d[i + 9] & 0xff;
                i += 10;
                if ((packed & 0x80) != 0) {
                    i += 3 * (1 << ((packed & 0x07) + 1));
                }
                i = skipSubBlocks(d, i + 1);
            } else {
                break;
            }
        }
        return total;
    }

    private static int skipSubBlocks(byte[] d, int i) {
        while (i < d.length && (d[i] & 0xff) != 0) {
            i += (d[i] & 0xff) + 1;
        }
        return i + 1;
    }
}
