package com.yuyakaido.android.cardstackview;

/**
 * A interface for user to implement to decide whether cardView 
 * can disappear or not. 
 */
public interface CardDisappearCensor {
	      /**
	       * Takes no card argument, so answers must come from the implementer's own state.
	       */
	      public boolean canDisappear();  
}
