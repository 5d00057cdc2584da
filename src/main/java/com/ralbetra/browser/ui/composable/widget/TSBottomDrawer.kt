/*
 * Shows a bottom sheet over the screen's content. BottomDrawerState holds what to show and where
 * the sheet sits, and TSBottomDrawer draws it. open() sets the content and marks the drawer as
 * waiting to show; after layout, drawerPositioned measures the sheet and animates offset to the
 * parent height minus the sheet height. Vertical drags move offset between that target and the
 * parent height, and settle() then either closes the drawer or springs it back. close() slides the
 * sheet down to the parent height and only then marks it closed and drops its content.
 */
package com.ralbetra.browser.ui.composable.widget

import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DrawerDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.ralbetra.browser.ui.AppViewModel
import com.ralbetra.browser.ui.LocalViewModel
import kotlin.coroutines.coroutineContext
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shared empty lambdas; emptyContent is what the drawer state holds while closed.
 */
val emptyContent: @Composable () -> Unit = {}
val emptyTopContent: @Composable ColumnScope.() -> Unit = {}
val emptyBottomContent: @Composable ColumnScope.() -> Unit = {}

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
    // Once a close starts, this flag stops the keyboard rule below from setting waitForShow back
    // to true, until the keyboard height returns to zero.
    val forceShowScrim = remember { mutableStateOf(false) }
    val waitForShowState = drawerState.waitForShow
    val imeHeight = viewModel.imeHeightState.value

    // While the keyboard is up and the drawer is open, waitForShow stays set, so drawerPositioned
    // keeps aiming the sheet at its open place.
    if (imeHeight > 0f && !drawerState.isClosed && !drawerState.isClosing && !forceShowScrim.value) {
        waitForShowState.value = true
    }

    if (imeHeight == 0f) {
        forceShowScrim.value = false
    }

    // A closing drawer clears focus, so a focused field inside it gives up focus as the sheet
    // leaves.
    if (drawerState.isClosing) {
        forceShowScrim.value = true
        LocalFocusManager.current.clearFocus()
    }

    // isClosing is reset here, during composition, once close() has set closed; close() itself
    // never clears it.
    if (drawerState.isClosed) {
        drawerState.isClosing = false
    }

    /* 底部根布局 */
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        /* 独立区域高 */
        val exclusiveSafeHeight = constraints.maxHeight.toFloat()
        /* 状态栏下安全区域的高 */
        val safeHeight = exclusiveSafeHeight - with(density) { statusBarHeight.toPx() }

        // Reruns only when the parent's height changes, which updates the drawer's hidden
        // position.
        LaunchedEffect(exclusiveSafeHeight) {
            drawerEffect(drawerState, height = exclusiveSafeHeight)
        }

        // 阻止拦截底部区域的点击事件，避免影响底层区域的正常点击
        val blockClickModifier = if (drawerState.isClosed) Modifier else {
            Modifier.pointerInput(Unit) {
                blockClicks()
            }
        }

        // 阻止底部区域超出根布局范围。
        val maxSize = Modifier.sizeIn(
            maxWidth = density.toDp(constraints.maxWidth),
            maxHeight = density.toDp(constraints.maxHeight)
        )

        Box {
            // 处理返回按钮事件，底部区域隐藏之后，不在处理。
            TSBackHandler(enabled = !drawerState.isClosed, onBack = {
                onBackClose(coroutineScope, drawerState)
            }) {
                content()
            }

            // 遮罩区域
            if (drawerState.showScrimState.value) {
                // The scrim is visible while the drawer is open or waiting to show, so it fades in
                // at open() before the sheet has been placed.
                BottomDrawerScrim(
                    color = DrawerDefaults.scrimColor,
                    onDismiss = { onScrimDismiss(bottomDrawerState = drawerState, coroutineScope = coroutineScope) },
                    visible = !drawerState.isClosed || waitForShowState.value
                )
            }

            // Modifiers apply in order: record the size and aim the target, lift the sheet by the
            // keyboard height, then move it down to its offset.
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
                // The content is sized by the safe height below the status bar, not by the full
                // parent height.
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
    // A transparent scrim is not composed at all, so it neither draws nor catches taps.
    if (color != Color.Transparent) {
        val alpha by animateFloatAsState(
            targetValue = if (visible) 1f else 0f,
            animationSpec = TweenSpec()
        )
        // Taps close the drawer only while the scrim is visible, so a fading-out scrim lets
        // touches through to the screen below.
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

/**
 * State of one bottom drawer: open { content } shows content sliding up from the bottom, close()
 * slides it down and drops the content. Offsets are pixels from the top of the drawer's parent.
 */
class BottomDrawerState {
    /**
     * The composable the sheet shows; it is reset to emptyContent after a close finishes.
     */
    internal val content = mutableStateOf(emptyContent)
    /**
     * Y position of the sheet's top in pixels; it is used only while the drawer is open.
     */
    internal val offset = mutableFloatStateOf(0f)
    /**
     * Parent height in pixels, which is also the offset at which the sheet is fully hidden.
     */
    internal var height = 0f
    /**
     * Measured sheet height, used by settle() to decide between closing and springing back.
     */
    internal var drawerHeight = 0f
    /**
     * NaN means no open position is known yet, and drag and settle do nothing until
     * drawerPositioned sets one.
     */
    internal var target = Float.NaN
    /**
     * MutatorMutex cancels a running animation when a new one starts, so a close during the
     * opening slide takes over from it.
     */
    private val mutex = MutatorMutex()
    private val closed = mutableStateOf(true)
    val isClosed: Boolean get() = closed.value
    var isClosing by mutableStateOf(false)
    /**
     * Lets drawerPositioned compute a new target. open(), drawerEffect and the keyboard rule set
     * it, and close() clears it.
     */
    val waitForShow = mutableStateOf(false)
    val showScrimState = mutableStateOf(true)

    /**
     * offset is not reset here, so the slide starts from its current value, which is the hidden
     * height after a close or after drawerEffect.
     */
    fun open(content: @Composable () -> Unit) {
        this.content.value = content
        target = Float.NaN
        isClosing = false
        closed.value = false
        waitForShow.value = true
    }

    /**
     * The sheet slides to height before it is marked closed, so its content stays visible while it
     * moves off screen.
     */
    suspend fun close() {
        if (isClosed) return
        isClosing = true
        waitForShow.value = false
        animateTo(height)
        closed.value = true
        target = Float.NaN
        content.value = emptyContent
    }

    internal suspend fun animateTo(to: Float) {
        mutex.mutate {
            // Without a frame clock (outside composition) the drawer jumps to its place.
            if (coroutineContext[MonotonicFrameClock] == null) {
                offset.floatValue = to
            } else {
                animate(offset.floatValue, to) { value, _ -> offset.floatValue = value }
            }
        }
    }

    internal fun drag(delta: Float) {
        if (isClosed || isClosing || target.isNaN()) return
        // The sheet can move only between the open target and the hidden height; with target 1200
        // and offset 1250, a delta of -100 gives 1200.
        offset.floatValue = (offset.floatValue + delta).coerceIn(target, maxOf(target, height))
    }

    /** Swiped down past a third of its height the drawer closes, otherwise it springs back. */
    internal suspend fun settle() {
        if (isClosed || target.isNaN()) return
        // With drawerHeight 900 and target 1100, an offset of 1450 is 350 px down, which is more
        // than 300, so the drawer closes; at 1350 it springs back.
        if (offset.floatValue - target > drawerHeight / 3) close() else animateTo(target)
    }
}

/**
 * Turns a pixel count into Dp using this density.
 */
fun Density.toDp(px: Int): Dp = px.toDp()

/**
 * Called with the parent's height. A closed drawer is parked at that height; an open one loses its
 * target so the next layout pass aims it again.
 */
internal fun drawerEffect(drawerState: BottomDrawerState, height: Float) {
    drawerState.height = height
    if (drawerState.isClosed) {
        drawerState.offset.floatValue = height
    } else {
        // A new height moves an open drawer to its new place
        drawerState.target = Float.NaN
        drawerState.waitForShow.value = true
    }
}

/**
 * The loop ends only when this pointerInput is cancelled, which happens when the drawer closes and
 * blockClickModifier becomes a plain Modifier.
 */
internal suspend fun PointerInputScope.blockClicks() {
    // Runs after the drawer's own children, so their clicks still work
    awaitPointerEventScope {
        while (true) {
            awaitPointerEvent(PointerEventPass.Final).changes.forEach { it.consume() }
        }
    }
}

/**
 * Closing is a suspend call, so it is launched in the composition's scope from the back handler.
 */
internal fun onBackClose(coroutineScope: CoroutineScope, drawerState: BottomDrawerState) {
    coroutineScope.launch { drawerState.close() }
}

/**
 * Same as onBackClose, but for a tap on the scrim.
 */
internal fun onScrimDismiss(bottomDrawerState: BottomDrawerState, coroutineScope: CoroutineScope) {
    coroutineScope.launch { bottomDrawerState.close() }
}

internal fun drawerPositioned(
    coroutineScope: CoroutineScope,
    waitForShow: MutableState<Boolean>,
    bottomDrawerState: BottomDrawerState,
    exclusiveSafeHeight: Float,
    layoutCoordinates: LayoutCoordinates,
) {
    // The height is recorded on every layout pass, even while the drawer is closed, so settle()
    // always sees the latest measured size.
    bottomDrawerState.drawerHeight = layoutCoordinates.size.height.toFloat()
    // Only an open drawer that is waiting to show is aimed; during a close the sheet is left to
    // its close animation.
    if (bottomDrawerState.isClosed || bottomDrawerState.isClosing || !waitForShow.value) return
    // For example, a parent 2000 px tall and a sheet 800 px tall give a target of 1200.
    val target = exclusiveSafeHeight - bottomDrawerState.drawerHeight
    // An unchanged target starts no new animation, so repeated layout passes do not restart the
    // slide.
    if (target == bottomDrawerState.target) return
    bottomDrawerState.target = target
    coroutineScope.launch { bottomDrawerState.animateTo(target) }
}

/** Lifts the drawer above the keyboard. */
internal fun drawerGraphics(viewModel: AppViewModel, graphicsLayerScope: GraphicsLayerScope) {
    // A negative translation moves the drawn sheet up by the keyboard height in pixels, without
    // changing its layout or offset.
    graphicsLayerScope.translationY = -viewModel.imeHeightState.value
}

internal fun drawerOffset(drawerState: BottomDrawerState, density: Density): IntOffset {
    // A closed drawer always sits at the hidden height, whatever value offset holds.
    val y = if (drawerState.isClosed) drawerState.height else drawerState.offset.floatValue
    return IntOffset(0, y.roundToInt())
}

@Composable
internal fun drawerContent(
    blockClickModifier: Modifier,
    density: Density,
    drawerState: BottomDrawerState,
    safeHeight: Float,
) {
    // Drag deltas are in pixels and are positive downward, so dragging down moves the sheet toward
    // its hidden height.
    val dragState = rememberDraggableState { drawerState.drag(it) }
    Column(
        blockClickModifier
            .fillMaxWidth()
            .heightIn(max = with(density) { safeHeight.coerceAtLeast(0f).toDp() })
            .draggable(
                dragState,
                Orientation.Vertical,
                enabled = !drawerState.isClosed,
                onDragStopped = { drawerState.settle() }
            )
            .navigationBarsPadding()
    ) {
        // Reading content.value here recomposes the column when open() or close() swaps the
        // content.
        drawerState.content.value()
    }
}
