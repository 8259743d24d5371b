/*
 * Lays components out in a row like a left-aligned FlowLayout, then moves each one vertically so
 * it is centred in the container's full height.
 */
package cn.obdara.common.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;

public class CenteredFlowLayout extends FlowLayout {
    public CenteredFlowLayout() {
        super(FlowLayout.LEFT); // 设置水平对齐方式为左对齐
    }

    @Override
    public void layoutContainer(Container target) {
        // Runs first so each component already has its x and size, and the loop then replaces only
        // y. For a container 40 high and a component 20 high, y = (40 - 20) / 2 = 10.
        super.layoutContainer(target); // 首先调用父类的布局方法

        // 获取容器的高度
        int containerHeight = target.getHeight();

        // 遍历容器中的子组件
        for (Component component : target.getComponents()) {
            // 获取组件的高度
            int componentHeight = component.getHeight();

            // 计算组件垂直居中时的新的 Y 坐标
            int y = (containerHeight - componentHeight) / 2;

            // 设置组件的新位置
            component.setLocation(component.getX(), y);
        }
    }
}
