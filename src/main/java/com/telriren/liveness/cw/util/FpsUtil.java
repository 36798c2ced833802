/*
 * Measures how often update is called over windows of intervalSeconds, then prints the rate,
 * stores it and passes it to an optional callback.
 */
package com.telriren.liveness.cw.util;

public class FpsUtil {
     long startTime = 0;
     long frameCount = 0;
     float lastFps = 0f;
    String tag = "";
    int intervalSeconds = 1;
    ICallback callback;

    public FpsUtil(String tag) {
        this.tag = tag;
    }

    public FpsUtil(String tag, int intervalSeconds) {
        this.tag = tag;
        this.intervalSeconds = intervalSeconds;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public void update() {
        // The first call of each window only records the time, and it still counts as a frame
        // below.
        if (0 == startTime) {
            startTime = System.currentTimeMillis();
        } else {
            if (System.currentTimeMillis() - startTime >= intervalSeconds*1000) {
                // With intervalSeconds 2 and 60 counted calls, the rate is 60/2 = 30.0 fps.
                float fps = frameCount * 1.f / intervalSeconds;
                lastFps = fps;
                System.out.println(""+getClass().getSimpleName() + "-" + tag + " " + String.format("%.1f fps", fps));
                if (null != callback){
                    callback.onPrint(fps);
                }
                // After the reset, the increment below makes the reporting call the first frame of
                // the next window.
                startTime = 0;
                frameCount = 0;
            }
        }
        frameCount++;
    }

    public float getLastFps(){
        return lastFps;
    }

    public interface ICallback {
       void onPrint(float fps);
    }
}
