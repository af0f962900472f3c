package com.valralia.features.dynamic.grid

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import com.valralia.designsystem.text.AppText
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.enums.LayoutType
import com.valralia.dynamic.ui.components.ToolbarUIComponent
import com.valralia.dynamic.ui.container.ActionButtonsUIContainer
import com.valralia.dynamic.ui.container.CardUIContainer
import com.valralia.dynamic.ui.container.LayoutTypeUIContainer
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * 그리드(Grid) 레이아웃의 패널을 카드 형태로 표시하는 화면 컴포저블입니다.
 *
 * 헤더(툴바와 동작 버튼)와 그리드 레이아웃 콘텐츠를 표시하고,
 * 버튼 클릭을 [GridScreenViewModel]로 전달합니다.
 *
 * @param panel 표시할 그리드 레이아웃 패널의 UI 표현
 *
 * @see PanelItemUI 패널 데이터와 설정을 위한 UI 모델
 * @see GridScreenViewModel 그리드 UI의 상태 및 상호작용을 관리하는 ViewModel
 * @see LayoutTypeUIContainer 패널을 위한 레이아웃 유형을 처리하는 컴포넌트
 * @see CardUIContainer 카드 형태의 컨테이너
 * @see ActionButtonsUIContainer 패널별 작업을 위한 상호작용 버튼
 */
@Composable
fun Screen.GridScreen(panel: PanelItemUI) {
    // The factory runs only when no model is stored for this Screen yet, so a different panel
    // passed on a later recomposition does not reach the view model.
    val viewModel: GridScreenViewModel = rememberScreenModel { GridScreenViewModel(panel) }
    // currentOrThrow throws when no Navigator is provided, so this screen must be shown inside a
    // Voyager Navigator.
    val navigator = LocalNavigator.currentOrThrow

    // Keyed on the view model, the effect starts once per model and is cancelled, with its child
    // coroutine, when GridScreen leaves composition.
    LaunchedEffect(viewModel) {
        // 네비게이션 이벤트 옵저빙
        launch {
            viewModel.observeNavigation(navigator)
        }
    }

    // 최상위 카드 아이템
    CardUIContainer(
        modifier = Modifier.padding(horizontal = 8.dp),
        styleGuid = panel.sysPanelsBorderStyleGuid
    ) {
        Column(modifier = Modifier.padding(8.dp)) {
            // --------------------------------------------------------
            //  Header
            // --------------------------------------------------------
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the title the width left after the unweighted buttons are
                // measured, so the buttons keep their own size.
                ToolbarUIComponent(
                    modifier = Modifier.weight(1f),
                    title = panel.name,
                    headerStyle = panel.headerStyle
                )

                // 버튼 리스트
                ActionButtonsUIContainer(
                    buttons = panel.action.buttons,
                    onClick = {
                        viewModel.onClickPanelButton(it)
                    }
                )

            }

            Spacer(modifier = Modifier.height(20.dp))

            // --------------------------------------------------------
            //  GridLayout
            // --------------------------------------------------------
            LayoutTypeUIContainer(
                layoutType = LayoutType.POSITION_3_VERTICAL,
                items = panel.jsonData,
                content = {
                    layoutTypeContent(panel, viewModel, it)
                }
            )

        }
    }
}

/** One grid item: the row's value of each control; a click runs the panel's event with the row. */
@Composable
private fun layoutTypeContent(panel: PanelItemUI, viewModel: GridScreenViewModel, row: JsonElement) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                panel.screenPanelItem.events.firstOrNull()?.let {
                    viewModel.onClick(it, row, panel.screenPanelItem.parameters)
                }
            }
            .padding(8.dp)
    ) {
        panel.screenPanelItem.controls.forEach { control ->
            AppText("${control.label}: ${row.jsonObject[control.name]?.jsonPrimitive?.contentOrNull.orEmpty()}")
        }
    }
    HorizontalDivider()
}
