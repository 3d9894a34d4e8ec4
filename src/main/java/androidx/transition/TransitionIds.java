/*
 * Holds four public static int ids that the static initializer sets once when the class first
 * loads; the fields are not final, so other code may reassign them.
 */
package androidx.transition;

public abstract class TransitionIds {
    public static int transitionIdOne;
    public static int transitionIdTwo;
    public static int transitionIdThree;
    public static int transitionIdFour;
    
    static {
        transitionIdOne = 2131296649;
        transitionIdTwo = 2131296748;
        transitionIdThree = 2131296749;
        transitionIdFour = 2131296752;
    }
}
