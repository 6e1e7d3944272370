/*
 * Holds one enemy's state (its view, type codes, life that starts at 4, and start, end and size
 * fields), with the size derived from a distance.
 */
package net.renreVo.lite.data;

import android.widget.ImageView;

public class Enemy {
	public static final int _TYPE_ENEMY_SOLDIER_ = 0;
	public static final int _TYPE_ENEMY_SOLDIER_BIG = 1;
	public static final int _TYPE_ENEMY_DOG_ = 2;
	public ImageView m_view;
	public int type;
	public int subtype;
	public boolean m_isAlive;
	public int life;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int width;
	public int height;
	public float factor;
	
	public Enemy(int myType, int mySubtype) {
		subtype = mySubtype;
		type = myType;
		life = 4;
	}
	
	/**
	 * Soldiers scale 140 by distance/202, so 101 gives factor 0.5, height 101 and width 70; other
	 * types get 152x200 only when distance is -1, and otherwise keep their previous size.
	 */
	public void setHeight(float distance) {
		if (type == _TYPE_ENEMY_SOLDIER_) {
			factor = distance/202;
			height = (int) distance;
			width = (int) (140 * factor);
		}
		else {
			if (distance == -1.f) {
    			factor = 1.0f;
				height = 200;
				width = 152;				
			}		
		}
	}
}
