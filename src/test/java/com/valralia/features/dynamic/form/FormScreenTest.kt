/*
 * Drives the order form through the App as a user would. openNewOrder starts the app, opens New
 * order from Home and waits for the Customer field, so every test begins on a drawn form. The
 * tests cover a City list that follows Country, QR lookup of a product, required-field errors on
 * Save, an action that needs more than the form holds, and a button that opens another screen.
 */
package com.valralia.features.dynamic.form

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import com.valralia.app.App
import com.valralia.app.TestApp
import com.valralia.app.awaitText
import org.junit.After
import org.junit.Test

/** Form fields, linked fields, QR lookup and buttons as a user reaches them: Home, then "New order". */
@OptIn(ExperimentalTestApi::class)
class FormScreenTest {
    @After
    fun tearDown() = TestApp.stop()

    /**
     * Written as an extension on ComposeUiTest so it can call setContent and the node finders from
     * inside runComposeUiTest.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.openNewOrder() {
        TestApp.start()
        setContent { App() }
        awaitText("New order")
        onNodeWithText("New order").performClick()
        // "Customer *" is the required field's label, so once it shows, the form is drawn.
        awaitText("Customer *")
    }

    @Test
    fun linkedFieldLoadsForTheChosenValueAndClearingEmptiesIt() = runComposeUiTest {
        openNewOrder()
        onNodeWithText("Country").performClick()
        onNodeWithText("Germany").performClick()
        onNodeWithText("City").performClick()
        // City's choices depend on Country, and Munich showing means the list for Germany has
        // arrived.
        awaitText("Munich")
        onNodeWithText("Berlin").performClick()
        onNodeWithText("Country").performClick()
        // Clearing Country must also empty City's choices, which waitUntil polls for up to five
        // seconds.
        onNodeWithText("Clear").performClick()
        onNodeWithText("City").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Munich").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun qrCodeIsLookedUpAndBlankClears() = runComposeUiTest {
        openNewOrder()
        onNodeWithText("Product (QR)").performTextInput("8690000000024")
        onNodeWithContentDescription("Look up").performClick()
        // A known code fills in the product name.
        awaitText("Pen set")
        onNodeWithText("Product (QR)").performTextReplacement("123")
        onNodeWithContentDescription("Look up").performClick()
        // An unknown code shows a message that names the code.
        awaitText("Unknown code 123")
        onNodeWithText("Product (QR)").performTextReplacement("")
        // A blank code clears the product instead of keeping the last one found.
        onNodeWithContentDescription("Look up").performClick()
        waitUntil(timeoutMillis = 5_000) { onAllNodesWithText("Pen set").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun runTaskFlagsRequiredFieldsThenSavesAndGoesBack() = runComposeUiTest {
        openNewOrder()
        // Saving with Customer empty sets the field's Error semantics key instead of saving.
        onNodeWithText("Save").performClick()
        waitUntil(timeoutMillis = 5_000) {
            onAllNodes(hasText("Customer *") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
                .fetchSemanticsNodes().isNotEmpty()
        }
        // Typing any value removes the error.
        onNodeWithText("Customer *").performTextInput("Zed")
        waitUntil(timeoutMillis = 5_000) {
            onAllNodes(hasText("Customer *") and SemanticsMatcher.keyIsDefined(SemanticsProperties.Error))
                .fetchSemanticsNodes().isEmpty()
        }
        onNodeWithText("Save").performClick()
        // A successful save goes back to the list, which now shows the new order under All orders.
        awaitText("Customer: Zed")
        onNodeWithText("All orders").assertExists()
    }

    @Test
    fun anActionWithMoreParametersThanTheFormHoldsIsRefused() = runComposeUiTest {
        TestApp.start()
        setContent { App() }
        awaitText("Customer: Mert Kaya")
        onNodeWithText("Customer: Mert Kaya").performClick()
        awaitText("Ship")
        // Ship needs more parameters than this form holds, so it is refused with the
        // required-fields message.
        onNodeWithText("Ship").performClick()
        awaitText("You need to fill all the required fields")
    }

    @Test
    fun openScreenButtonOpensItsTarget() = runComposeUiTest {
        openNewOrder()
        // Show cards opens the Order cards screen.
        onNodeWithText("Show cards").performClick()
        awaitText("Order cards")
    }
}
