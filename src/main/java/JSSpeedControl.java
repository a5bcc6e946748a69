/*
 * A draggable popup of nine sliders for tuning run delays, animation times and expansion speeds,
 * grouped as run, animate and expand in the order of the labels array. The constructor hands the
 * labels to the superclass popup. makeWidgets then builds each slider and swaps it into the slot
 * of its label. The three run sliders push every change back to the JSController in milliseconds
 * through sliderchanged. The animate and expand values stay in their sliders and are read or
 * copied on demand by the getter and setter methods.
 */
import Jeli.Get.GetButtonPopup;
import Jeli.Utility;
import Jeli.Widgets.JeliInsetsPanel;
import Jeli.Widgets.JeliLabel;
import Jeli.Widgets.SliderCallBack;
import Jeli.Widgets.SliderFloat;
import Jeli.Widgets.SliderInteger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;

public class JSSpeedControl extends GetButtonPopup implements SliderCallBack {
  
  /**
   * Button labels given to the popup; a label's index is the slot its slider replaces in
   * makeWidgets, which is not the slider id below (Run is slot 0 but RUN_ID is 2).
   */
  private static String[] labels = {"Run","Run Slow","Run Fast",
  	                                "Animate","Animate Slow","Animate Fast",
	                                    "Expand","Expand Slow","Expand Fast"};
	/**
	 * Slider ids reported back to sliderchanged to tell which slider moved; only the three run ids
	 * are acted on there.
	 */
	private static final int RUN_SLOW_ID = 0;
	private static final int RUN_FAST_ID = 1;
	private static final int RUN_ID = 2;
	
	private static final int ANIMATE_SLOW_ID = 3;
	private static final int ANIMATE_FAST_ID = 4;
	private static final int ANIMATE_ID = 5;
	
	private static final int EXPAND_SLOW_ID = 6;
	private static final int EXPAND_FAST_ID = 7;
	private static final int EXPAND_ID = 8;
	

	
	/**
	 * Starting values for the animate sliders; the expand values below start the integer sliders,
	 * labelled in pixels per second.
	 */
	private static final int INIT_ANIMATE_TIME = 5000;
	private static final int INIT_ANIMATE_SLOW_TIME = 5000;
	private static final int INIT_ANIMATE_FAST_TIME = 500;
	
	private static final int INIT_EXPAND_SPEED = 10;
	private static final int INIT_EXPAND_SLOW_SPEED = 10;
	private static final int INIT_EXPAND_FAST_SPEED = 100;
	   
	  
	/**
	 * Source of the initial run delays and receiver of every run-delay change.
	 */
	private JSController jsController;
	private JeliLabel topLabel;
	
	private  SliderFloat runSlowDelay;
	private  SliderFloat runFastDelay;
	private  SliderFloat runDelay;
	private  SliderFloat animateSlowTime;
	private  SliderFloat animateFastTime;
	private  SliderFloat animateTime;
	private  SliderInteger expandSpeed;
	private  SliderInteger expandSlowSpeed;
	private  SliderInteger expandFastSpeed;

	
	

  /**
   * jsController is stored before makeWidgets runs because makeWidgets reads the current run
   * delays from it.
   */
  public JSSpeedControl(Frame jsFrame, JSController jsController, Component com) {
      						 super(jsFrame, " Speed Control ",
      						 			0,
                                 labels,0,Utility.hm,true,false,null,com);
      this.jsController = jsController;
      setDraggable();
      makeWidgets();
  }
  
  private void makeWidgets() {
  	topLabel = new JeliLabel("Speed Control (all values in seconds)");
  	topLabel.setPositionCenter();
  	
  	// Run sliders start from the controller's current delays; sliderchanged and setRunDelay
  	// convert between slider seconds and controller milliseconds by a factor of 1000.
  	runDelay = new SliderFloat(RUN_ID,jsController.getRunDelay(),
  											0,1000,1000,10,"Run Delay: ",1,false,this,Utility.hm);
  											
  	                                                             
    runSlowDelay = new SliderFloat(RUN_SLOW_ID,jsController.getRunSlowDelay(),
    		                                                  0,1000,1000,10,"Run Slow Delay: ",
												   												1,false,this,Utility.hm);
    runFastDelay = new SliderFloat(RUN_FAST_ID,jsController.getRunFastDelay(),
                                                  0,1000,1000,10,"Run Fast Delay: ",
											  												1,false,this,Utility.hm);
    
    animateTime= new SliderFloat(ANIMATE_ID,INIT_ANIMATE_TIME,
    		                                              0,10000,1000,10,"Animate Time: ",
												     											1,false,this,Utility.hm);
    animateSlowTime= new SliderFloat(ANIMATE_SLOW_ID,INIT_ANIMATE_SLOW_TIME,
	                                              0,10000,1000,10,"Animate Slow Time: ",
	                                              	1,false,this,Utility.hm);
    animateFastTime= new SliderFloat(ANIMATE_FAST_ID,INIT_ANIMATE_FAST_TIME,
                                                  0,10000,1000,10,"Animate Fast Time: ",
											 													1,false,this,Utility.hm);


    expandSpeed = new SliderInteger(EXPAND_ID,INIT_EXPAND_SPEED,1,200,10,
													 											"Expand Pixels Per Second: ",1,
													 											false,this,Utility.hm);
    expandSlowSpeed =
    	new SliderInteger(EXPAND_SLOW_ID,INIT_EXPAND_SLOW_SPEED,1,200,10,
				 											"Expand Slow Pixels Per Second: ",1,
				 											false,this,Utility.hm);
    // Built with 10000 as its initial value, then set_value below leaves it at
    // INIT_EXPAND_FAST_SPEED, 100, inside its 1 to 200 range.
    expandFastSpeed = new SliderInteger(EXPAND_FAST_ID,10000,1,200,10,
    																"Expand Fast Pixels Per Second: ",1,
												 											false,this,Utility.hm);
    expandFastSpeed.set_value(INIT_EXPAND_FAST_SPEED);
    
    
    // Lowers the fast animate time's upper bound from the 10000 given at construction to 200.
    animateFastTime.setMax(200.0);
    expandSpeed.setNaturalSize(true);
    expandSlowSpeed.setNaturalSize(true);
    expandFastSpeed.setNaturalSize(true);
    
    Color bc = Color.black;
  	// positions follow the order of the labels array
  	replaceComponent(runDelay,1,0,0);
  	replaceComponent(runSlowDelay,1);
  	replaceComponent(runFastDelay,0,1,2);
  	replaceComponent(animateTime,1,0,3);
  	replaceComponent(animateSlowTime,4);
  	replaceComponent(animateFastTime,0,1,5);
  	replaceComponent(expandSpeed,1,0,6);
  	replaceComponent(expandSlowSpeed,7);
  	replaceComponent(expandFastSpeed,0,2,8);
  	
  }
  
  /**
   * Wraps a slider in a black JeliInsetsPanel with the given top and bottom insets; the 1x1
   * GridLayout makes the slider fill the wrapper, which then takes popup slot pos.
   */
  private void replaceComponent(Panel p, int top, int bot, int pos) {
  	JeliInsetsPanel pan =
   			new JeliInsetsPanel(top,bot,0,0,Color.black);
   		pan.setLayout(new GridLayout(1,1));
   		pan.add(p);
   		replaceComponent(pan,pos);
  
  }
  
  /**
   * Converts seconds to whole milliseconds before passing them on, truncating: 0.2505 becomes 250.
   * Any other id, including every animate and expand slider, changes nothing here; those values
   * are read later through the getters.
   */
  public void sliderchanged(int id, double val) {
    if(id == RUN_SLOW_ID) 
    	jsController.setRunSlowDelay((int)(val*1000));
    else if(id == RUN_FAST_ID)
    	jsController.setRunFastDelay((int)(val*1000));
    else if(id ==  RUN_ID)
    	jsController.setRunDelay((int)(val*1000));   	
  }
  /**
   * Single-argument form of the callback; it takes no action.
   */
  public void sliderchanged(int id) {}
  
  /**
   * Recolours all nine sliders as well as the popup; it dereferences every slider field, so it
   * relies on makeWidgets having run.
   */
  public void setBackground(Color c) {
  	super.setBackground(c);
  	runDelay.setBackground(c);
  	runFastDelay.setBackground(c);
  	runSlowDelay.setBackground(c);
  	animateTime.setBackground(c);
  	animateSlowTime.setBackground(c);
  	animateFastTime.setBackground(c);
  	expandSpeed.setBackground(c);
  	expandSlowSpeed.setBackground(c);
  	expandFastSpeed.setBackground(c);
  	
  }
  
  /**
   * Report the sliders' current value() results, widened to long for the animate times.
   */
  public long getAnimateTime() {return animateTime.value();}
  public long getAnimateFastTime() {return animateFastTime.value();}
  public int getExpandPixelsPerSecond() {return expandSpeed.value();}
  public int getFastExpandPixelsPerSecond() {return expandFastSpeed.value();}

  /**
   * Copies the slow animate value into the main animate slider; value() gives an int that is
   * divided by 1000 before set_value, so 5000 is set as 5.0.
   */
  public void setAnimateTimeSlow() {
  	int n = animateSlowTime.value();
  	animateTime.set_value(n/1000.0);
  }
  public void setAnimateTimeFast() {
  	int n = animateFastTime.value();
  	animateTime.set_value(n/1000.0);
  }
  
  /**
   * Copies the slow or fast expand speed into the main expand slider; integer sliders take the
   * value unscaled.
   */
  public void setExpandSpeedSlow() {
  	expandSpeed.set_value(expandSlowSpeed.value());
  }
  public void setExpandSpeedFast() {
  	expandSpeed.set_value(expandFastSpeed.value());
  }
  
  /**
   * Shows a delay given in milliseconds on the run slider in seconds, so 500 becomes 0.5; the
   * controller itself is not called.
   */
  public void setRunDelay(int n) {
  	runDelay.set_value(n/1000.0);
  }
}
