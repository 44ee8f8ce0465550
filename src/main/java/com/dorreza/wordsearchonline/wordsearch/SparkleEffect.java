/*
 * Animates bursts of small fading squares: burst queues three particles at a point, each with a
 * random end point and duration, and draw moves each live particle from start toward end while
 * fading it, then periodically removes dead ones. The list is guarded by synchronizing on it, and
 * the volatile active flag lets draw return at once when nothing remains. initPaint must run
 * before draw, since it creates the Paint and sets scale; until then scale is 0 and bursts do not
 * move.
 */
package com.dorreza.wordsearchonline.wordsearch;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.dorreza.wordsearchonline.AppGlobal;
import com.dorreza.wordsearchonline.R;

import java.util.ArrayList;
import java.util.Random;

public class SparkleEffect {

    private final int fadeMillis = 2000;
	// particle constants
    private final int burstCount = 3; 
    private final int minMillis = 1000;
    private final int maxMillis = 2000;
    private final float minDistance = 0.1f;
    private final float spread = 0.2f;
    private float speedScale = 1.5f;
    private float particleSize = 4f;

    private float scale; // screen height, scales the distance particles travel

	private ArrayList<Particle> particles = new ArrayList<Particle>();
	private volatile boolean active = false; // if there are particles (drawing needed)
    private WordSearchGameController owner;
	private Paint paint = null;
    private long lastCullTime = 0;


	SparkleEffect(WordSearchGameController controller) {
        owner = controller;
	}
	/**
	 * Add a new burst of particles at a point
	 */
	public void burst(float x, float y, int color, long delay){
		float scale = this.scale;

		long now = System.currentTimeMillis();
        Random random = owner.random;
		synchronized(particles){
			Particle particle;
			for(int i = 0; i<burstCount; ++i){
				particle = new Particle();
				particle.startX = x;
				particle.startY = y;
				particle.color = color;
				// A delay puts startTime in the future, and draw skips the particle until that
				// moment passes.
				particle.startTime = now + delay;
				// nextInt excludes its bound, so durations run 1000 to 1999 ms; draw stretches
				// them by speedScale to 1500 to 2998 ms.
				particle.duration = minMillis + random.nextInt(maxMillis-minMillis);
				particle.alive = true;
				// random direction and travel distance
				double angle = random.nextDouble() * Math.PI * 2f;
				// Travel is 0.1 to 0.2 of scale; with a screen height of 1920 that is 192 to 384
				// px.
				float distance = minDistance + minDistance * random.nextFloat();
				distance *= scale; // current scale is used
				float dirX = (float) Math.sin(angle);
				float dirY = (float) Math.cos(angle);
	        	
	        	
	        	
				// endX and endY hold the end point reached at interpolation 1, not the current position.
				particle.endX = particle.startX + dirX*distance;
				particle.endY = particle.startY + dirY*distance;
	        	
				particles.add(particle);
			}
			if (!active) {
				active = true;
			}
		}
	}
	
	public void draw(Canvas canvas) {
		if (!active) return;
		long now = System.currentTimeMillis();
		
		synchronized (particles) {
			for(int i = 0; i<particles.size(); ++i) {
				Particle particle = particles.get(i);
				if (!particle.alive) continue;
				
				long timeAlive = now - particle.startTime;
				
				if(timeAlive>0){
					
					// Example: a duration of 1200 and 900 ms alive give 900 / 1800 = 0.5 and alpha
					// 255 - 100 = 155; alpha reaches 55 at the end point.
					float interpolation = timeAlive / (particle.duration * speedScale);

					float dx = (particle.endX - particle.startX) * interpolation;
					float dy = (particle.endY - particle.startY) * interpolation;
					// The frame that passes 1 still draws the particle once, just beyond its end
					// point.
					if (interpolation>1) particle.alive = false;

					paint.setColor(particle.color);
					paint.setAlpha(255 - (int)(interpolation*( 255 - 55)));
					canvas.drawRect(
					particle.startX + dx - particleSize, 
					particle.startY + dy - particleSize, 
					particle.startX + dx + particleSize,
					particle.startY + dy + particleSize, 
					paint);

				}
			}

            // clear dead particles
			if (lastCullTime == 0 || now - lastCullTime > fadeMillis) {
                lastCullTime = now;
                for(int i = particles.size() - 1; i>=0; --i) {
                    Particle particle = particles.get(i);
                    if (!particle.alive) {
                        particles.remove(i);
                    }
                }
                if (particles.size() == 0) { // no more particles
                    active = false;
                }
            }
        }
    }
	public void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        particleSize = owner.context.getResources().getDimensionPixelSize(R.dimen.font_size);
        // The half-size is 15% of font_size and at least 1: a 40 px dimension gives 6 px, which
        // draws a 12 px square.
        particleSize *= 0.15f;
        if (particleSize > 1.01f) {
        } else {
            particleSize = 1;
        }
        AppGlobal app = (AppGlobal)owner.activity.getApplicationContext();
        scale = app.screenHeight;
        }

    private class Particle {
        
    	float startX;
        float startY;
        float endX; 
        float endY;
        int color;
        long startTime;
        long duration; // millis
        boolean alive;
    }
}
