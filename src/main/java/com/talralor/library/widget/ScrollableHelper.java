package com.talralor.library.widget;

/**
 * 可滚动布局的辅助类
 */
public class ScrollableHelper {

    /**
     * 提供可滚动内容的容器 (implemented by BaseScrollableLayoutFragment)
     */
    public interface ScrollableContainer {
    }
}
