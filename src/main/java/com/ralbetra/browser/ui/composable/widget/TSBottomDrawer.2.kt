package com.ralbetra.browser.ui.composable.widget

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.ui.LocalViewModel

/**
 * Bottom 区域容器
 * 组成：
 * - 处理半透明遮罩区域的显示，比如点击可以关闭。
 * - 控制底部区域是否展开，手指滑动关闭效果
 */
@Composable
fun TSBottomDrawer(
    modifier: Modifier = Modifier,
    drawerState: BottomDrawerState = remember { BottomDrawerState() },
    drawerBackgroundColor: Color = MaterialTheme.colorScheme.surface,
    drawerContentColor: Color = contentColorFor(drawerBackgroundColor),
    content: @Composable () -> Unit = {},
) {
    val coroutineScope = rememberCoroutineScope()
    val viewModel = LocalViewModel.current
    val density = LocalDensity.current
    val statusBarHeight = statusBarHeight()
    val forceShowScrim = remember { mutableStateOf(false) }
    val waitForShowState = drawerState.waitForShow
    val imeHeight = viewModel.imeHeightState.value

    // While the keyboard is up and the drawer is neither closed nor closing, waitForShow is set so
    // the scrim counts as visible. Once closing starts, forceShowScrim stops this from setting it
    // again.
    if (imeHeight > 0f && !drawerState.isClosed && !drawerState.isClosing && !forceShowScrim.value) {
        waitForShowState.value = true
    }

    // With the keyboard gone, forceShowScrim is reset so a later keyboard can set waitForShow
    // again.
    if (imeHeight == 0f) {
        forceShowScrim.value = false
    }

    // Closing sets forceShowScrim, which blocks the waitForShow branch above, and clears focus.
    if (drawerState.isClosing) {
        forceShowScrim.value = true
        val focusManager = LocalFocusManager.current
        focusManager.clearFocus()
    }

    // Resetting isClosing once closed stops the closing branch from running on later
    // recompositions.
    if (drawerState.isClosed) {
        drawerState.isClosing = false
    }

    /* 底部根布局 */
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        /* 独立区域高 */
        val exclusiveSafeHeight = constraints.maxHeight.toFloat()
        /* 状态栏下安全区域的高 */
        val safeHeight = exclusiveSafeHeight - with(density) { statusBarHeight.toPx() }

        // The effect restarts whenever the available height changes, so drawerEffect always works
        // with the current height.
        LaunchedEffect(exclusiveSafeHeight) {
            drawerEffect(drawerState, height = exclusiveSafeHeight)
        }

        // 阻止拦截底部区域的点击事件，避免影响底层区域的正常点击
        val blockClickModifier = if (drawerState.isClosed) Modifier else {
            // Clicks are blocked only while the drawer is not closed. When closed, a plain
            // Modifier lets them reach the content below.
            Modifier.pointerInput(Unit) {
                blockClicks()
            }
        }

        // 阻止底部区域超出根布局范围。
        val maxSize = Modifier.sizeIn(
            maxWidth = density.toDp(constraints.maxWidth),
            maxHeight = density.toDp(constraints.maxHeight)
        )

        // Order sets the stacking: content at the bottom, the scrim over it, and the drawer
        // Surface on top.
        Box {
            // 处理返回按钮事件，底部区域隐藏之后，不在处理。
            TSBackHandler(enabled = !drawerState.isClosed, onBack = {
                onBackClose(coroutineScope, drawerState)
            }) {
                content()
            }

            // 遮罩区域
            if (drawerState.showScrimState.value) {
                // waitForShow keeps the scrim visible while it is set, even though the drawer is
                // still closed.
                BottomDrawerScrim(
                    color = DrawerDefaults.scrimColor,
                    onDismiss = { onScrimDismiss(bottomDrawerState = drawerState, coroutineScope = coroutineScope) },
                    visible = !drawerState.isClosed || waitForShowState.value
                )
            }

            Surface(
                modifier = maxSize
                    .onGloballyPositioned { layoutCoordinates ->
                        drawerPositioned(
                            coroutineScope = coroutineScope,
                            waitForShow = waitForShowState,
                            bottomDrawerState = drawerState,
                            exclusiveSafeHeight = exclusiveSafeHeight,
                            layoutCoordinates = layoutCoordinates,
                        )
                    }
                    .graphicsLayer {
                        drawerGraphics(viewModel = viewModel, graphicsLayerScope = this)
                    }
                    .offset {
                        drawerOffset(drawerState = drawerState, density = this)
                    },
                shape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
                color = drawerBackgroundColor,
                contentColor = drawerContentColor
            ) {
                drawerContent(
                    blockClickModifier = blockClickModifier,
                    density = density, drawerState = drawerState, safeHeight = safeHeight
                )
            }
        }
    }
}

/** 自定义半透明遮罩区域的显示 */
@Composable
private fun BottomDrawerScrim(
    color: Color,
    onDismiss: () -> Unit,
    visible: Boolean
) {
    // A transparent scrim draws nothing and takes no taps.
    if (color != Color.Transparent) {
        val alpha by animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = TweenSpec()
        )
        // Taps dismiss only while visible. During the fade-out the canvas still draws but lets
        // taps through.
        val closeDrawer = if (visible) Modifier.pointerInput(onDismiss) {
            detectTapGestures { onDismiss() }
        } else Modifier
        Canvas(modifier = Modifier
            .fillMaxSize()
            .then(closeDrawer)) {
            drawRect(color = color, alpha = alpha)
        }
    }
}
