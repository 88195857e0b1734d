/*
 * Builds new chains of linked tutorial pages, chosen by an integer code passed to getSequence.
 * Each private builder creates new fragment instances and an array of pages, then sets each page's
 * fragment, next and previous links by hand, and returns the array, whose first element starts the
 * chain. In every chain the first page's previous is null and the last page's next points back to
 * the first, so following next loops. getInstance creates one shared instance on first use, and
 * the registry holds no other state, so each call returns independent pages.
 */
package com.pelsavio.tmmssuite.consumer.main.ui.Tutorial;

public class TutorialRegistry {

    private static TutorialRegistry instance;

    public static TutorialRegistry getInstance() {
        if (instance == null) {
            instance = new TutorialRegistry();
        }
        return instance;
    }

	/**
	 * Four pages in one chain: the two draw-over pages lead straight into the app-info and
	 * permission pages, joining steps that the two-page builders keep apart.
	 */
	private TutorialPage[] createFullSequence() {
        TutorialPage[] sequence = new TutorialPage[4];
    
        DrawOverOffFragment f1 = new DrawOverOffFragment();
        DrawOverOnFragment f2 = new DrawOverOnFragment();
        AppInfoFragment f3 = new AppInfoFragment();
        AppPermissionOffFragment f4 = new AppPermissionOffFragment();
        
        // Every page must exist before linking starts, because each link refers to a neighbour by
        // its array slot.
        for(int i = 0; i < sequence.length; ++i) {
        	sequence[i] = new TutorialPage();
        }
        int i = 0;    
        sequence[i].fragment = f1;
        sequence[i].next = sequence[i+1];
        sequence[i].previous = null;
        
        i = 1;
        sequence[i].fragment = f2;
        sequence[i].next = sequence[i+1];
        sequence[i].previous = sequence[i-1];
        
        i = 2;
        sequence[i].fragment = f3;
        sequence[i].next = sequence[i+1];
        sequence[i].previous = sequence[i-1];
        
        i = 3;
        sequence[i].fragment = f4;
        // Wraps around: next from the fourth page returns to the first, while the first page's
        // previous stays null, so only forward navigation loops.
        sequence[i].next = sequence[0];
        sequence[i].previous = sequence[i-1];
        
		return sequence;
	}
	
	private TutorialPage[] createDrawOverSequence() {
        TutorialPage[] sequence = new TutorialPage[2];
    
        DrawOverOffFragment f1 = new DrawOverOffFragment();
        DrawOverInfoFragment f2 = new DrawOverInfoFragment();
        
        for(int i = 0; i < sequence.length; ++i) {
        	sequence[i] = new TutorialPage();
        }
        int i = 0;    
        sequence[i].fragment = f1;
        sequence[i].next = sequence[i+1];
        sequence[i].previous = null;
        
        i = 1;
        sequence[i].fragment = f2;
        // With two pages, the second page's next and previous both point to the first page.
        sequence[i].next = sequence[i-1];
        sequence[i].previous = sequence[i-1];
        
		return sequence;	
	}
	
	private TutorialPage[] createUsageAccessSequence() {
		TutorialPage[] sequence = new TutorialPage[2];
    
		UsageAccessFragment f1 = new UsageAccessFragment();
		UsageAccessEnableFragment f2 = new UsageAccessEnableFragment();
        
        for(int i = 0; i < sequence.length; ++i) {
        	sequence[i] = new TutorialPage();
        }
        int i = 0;    
        sequence[i].fragment = f1;
        sequence[i].next = sequence[i+1];
        sequence[i].previous = null;
        
        i = 1;
        sequence[i].fragment = f2;
        sequence[i].next = sequence[i-1];
        sequence[i].previous = sequence[i-1];
        
		return sequence;	
	}
	
	private TutorialPage[] createAccessibilitySequence() {
		TutorialPage[] sequence = new TutorialPage[2];
    
		AccessibilityFragment f1 = new AccessibilityFragment();
		AccessibilityEnableFragment f2 = new AccessibilityEnableFragment();
        
        for(int i = 0; i < sequence.length; ++i) {
        	sequence[i] = new TutorialPage();
        }
        int i = 0;    
        sequence[i].fragment = f1;
        sequence[i].next = sequence[i+1];
        sequence[i].previous = null;
        
        i = 1;
        sequence[i].fragment = f2;
        sequence[i].next = sequence[i-1];
        sequence[i].previous = sequence[i-1];
        
		return sequence;	
	}
	

	private TutorialPage[] createAppInfoSequence() {
        TutorialPage[] sequence = new TutorialPage[2];
    
        AppInfoFragment f1 = new AppInfoFragment();
        AppPermissionOffFragment f2 = new AppPermissionOffFragment();
        
        for(int i = 0; i < sequence.length; ++i) {
        	sequence[i] = new TutorialPage();
        }
        int i = 0;    
        sequence[i].fragment = f1;
        sequence[i].next = sequence[i+1];
        sequence[i].previous = null;
        
        i = 1;
        sequence[i].fragment = f2;
        sequence[i].next = sequence[i-1];
        sequence[i].previous = sequence[i-1];
        
		return sequence;	
	}
	
    /**
     * Maps the code to a builder: 0, 5 and 6 give the app-info pair, 1 the accessibility pair, 2
     * and 7 the usage-access pair, 3 the draw-over pair and 4 the full four-page chain. Any other
     * value returns null, and a null argument throws NullPointerException when the switch unboxes
     * it.
     */
    public TutorialPage[] getSequence(Integer p) {
    	TutorialPage[] sequence = null;
    	switch(p) {
    	case 0:
    	case 5:
    	case 6:
            sequence = createAppInfoSequence();
            break;
    	case 1:
    		sequence = createAccessibilitySequence();
    		break;
    	case 2:
    		sequence = createUsageAccessSequence();
    		break;
    	case 3:
            sequence = createDrawOverSequence();
            break;
    	case 4:
            sequence = createFullSequence();
            break;
    	case 7:
    		sequence = createUsageAccessSequence();
    		break;
        default:
            break;
    	}
        return sequence;
    }
}
