// Made by MenuCanvas's constructor; the menu keeps its scroll position itself
// (topIndex, bottomIndex, clampScroll), so this holds nothing.
public final class MenuScroller {
}
