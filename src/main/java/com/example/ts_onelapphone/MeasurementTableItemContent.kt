/*
 * Draws one entry of a lazy measurement list by driving the Compose composer directly. It looks up
 * the measurement at the given index and emits a Column node, then fills it with Row nodes built
 * from MeasurementNumber and ResultCell cells. Without intermediate inputs the item shows the
 * number with the start time, then a row of split marks. With intermediate inputs it shows the
 * number with segment results in the theme's secondary colour, then IntervalBrackets, then the
 * start time and split marks. A remembered handler carries the tap on the number to
 * selectedDelegate, and a divider follows the Column.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.example.ts_onelapphone

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp

/**
 * The items list supplies the measurement for each index, while rows is used only for its size
 * when numbering. The activity supplies strings and result lists, and selectedDelegate is handed
 * to the tap handlers. An index therefore has to be valid for items and is expected to line up
 * with rows.
 */
class MeasurementTableItemContent(
    private val items: List<Measurement>,
    private val rows: List<*>,
    private val activity: MainActivity,
    private val selectedDelegate: MutableState<Measurement?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Called once per visible list position with the item scope, the position, the composer and
     * the caller's change flags. It either emits the whole item or asks the composer to skip to
     * the end of its group.
     */
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // Fills in change bits only where the caller left them blank. For example, changed = 0
        // with a changed itemScope gives dirty = 4, and an unchanged index then adds 16, so dirty
        // = 20.
        if ((changed and 6) == 0) {
            dirty = changed or if (composer.changed(itemScope)) 4 else 2
        }
        if ((changed and 48) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Decides whether to run the body. With dirty = 20, dirty and 147 is 16, which is not 146,
        // so the first argument is true and the item is emitted. With changed = 128 and neither
        // input changed, dirty is 146, so false is passed and the composer may skip the body.
        if (composer.shouldExecute(
                (dirty and 147) != 146,
                dirty and 1
            )
        ) {
            // Tracing runs only while a trace is being recorded, and it is paired with
            // traceEventEnd near the bottom.
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            // List.get throws IndexOutOfBoundsException when index is outside items.
            val measurement = items[index]
            // Paired with the endReplaceGroup just before the trace end. Everything emitted for
            // the item sits inside this group.
            composer.startReplaceGroup(2136921802)
            sourceInformation(composer, "CN(index,run)*963@45343L1863,996@47223L19:MainActivity.kt#au4pd6")
            // The Column spans the full width with 6 dp above and below, and its children stack
            // from the top-start corner.
            val modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp)
            sourceInformationMarkerStart(composer, 1341605231, "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo")
            val columnMeasurePolicy = composeWith(composer, 0) { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
            sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val columnKeyHash = composer.compoundKeyHash
            val columnLocalMap = composer.currentCompositionLocalMap
            val columnMaterialized = composer.materialize(modifier)
            val columnFactory = ComposeUiNode.Constructor
            sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            // If the composer is not working with a node applier, invalidApplier stops composition
            // here instead of creating a UI node.
            if (composer.applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // On the first composition of this position a new layout node is created. On later
            // passes the existing node is reused and only its properties are refreshed.
            if (composer.inserting) {
                composer.createNode(columnFactory)
            } else {
                composer.useNode()
            }
            // Each set below pushes a value onto the node when it is being inserted or when the
            // value differs from what was last applied. The node's measure policy, locals, key
            // hash and modifier therefore stay current without being rewritten on every pass.
            val columnUpdater = Updater<ComposeUiNode>(composer)
            columnUpdater.set(columnMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
            columnUpdater.set(columnLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
            columnUpdater.set(columnKeyHash, ComposeUiNode.SetCompositeKeyHash)
            columnUpdater.set(columnMaterialized, ComposeUiNode.SetModifier)
            sourceInformationMarkerStart(composer, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            sourceInformationMarkerStart(composer, -554056091, "C:MainActivity.kt#au4pd6")
            // Newest entries come first, so the displayed number counts down
            val measurementNumber = (rows.size - index).toString()
            val startTime = formatWallTime(measurement.start.wall)
            // The start time and split marks are computed once before the branch because both
            // layouts show them.
            val segmentMarks = activity.splitResults(measurement)
            // Each branch opens its own replace group with a different key. A change in
            // usesIntermediateInputs therefore replaces the item's contents instead of trying to
            // reuse the other layout's nodes.
            if (!measurement.mode.usesIntermediateInputs) {
                composer.startReplaceGroup(-553879206)
                sourceInformation(composer, "968@45664L260,972@45949L227")
                val rowModifier = Modifier.fillMaxWidth()
                sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
                val rowMeasurePolicy = composeWith(composer, 0) { rowMeasurePolicy(Arrangement.Start, Alignment.Top) }
                sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val rowKeyHash = composer.compoundKeyHash
                val rowLocalMap = composer.currentCompositionLocalMap
                val rowMaterialized = composer.materialize(rowModifier)
                val rowFactory = ComposeUiNode.Constructor
                sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(rowFactory)
                } else {
                    composer.useNode()
                }
                val rowUpdater = Updater<ComposeUiNode>(composer)
                rowUpdater.set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                rowUpdater.set(rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                rowUpdater.set(rowKeyHash, ComposeUiNode.SetCompositeKeyHash)
                rowUpdater.set(rowMaterialized, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
                val rowScope = RowScopeInstance
                sourceInformationMarkerStart(composer, -1768377861, "C969@45783L18,969@45723L78,970@45830L68:MainActivity.kt#au4pd6")
                // The number and the start cell both take weight 1, so each gets half of the row's
                // width.
                val numberModifier = with(rowScope) { Modifier.weight(1.0f) }
                sourceInformationMarkerStart(composer, -888326677, "CC(remember):MainActivity.kt#9igjgp")
                // The handler is rebuilt only when the measurement differs from the last pass or
                // nothing has been remembered yet. Otherwise the same handler object is reused, so
                // MeasurementNumber does not see a new callback on every recomposition.
                val measurementChanged = composer.changed(measurement)
                var selectHandler = composer.rememberedValue()
                if (measurementChanged || selectHandler === Composer.Empty) {
                    selectHandler = SelectMeasurementAction(measurement, selectedDelegate)
                    composer.updateRememberedValue(selectHandler)
                }
                @Suppress("UNCHECKED_CAST")
                val onSelect = selectHandler as () -> Unit
                sourceInformationMarkerEnd(composer)
                MeasurementNumber(measurementNumber, measurement.surname, numberModifier, onSelect, composer, 0)
                ResultCell(activity.getString(R.string.ui_start), startTime, with(rowScope) { Modifier.weight(1.0f) }, 0L, composer, 0, 8)
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                // Closes the first Row node after its two cells. The marker ends below then close
                // the Row, Layout and node markers opened above it, in reverse order.
                composer.endNode()
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)

                // The second Row holds only the split marks, each in its own cell.
                val resultModifier = Modifier.fillMaxWidth()
                sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
                val resultMeasurePolicy = composeWith(composer, 0) { rowMeasurePolicy(Arrangement.Start, Alignment.Top) }
                sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val resultKeyHash = composer.compoundKeyHash
                val resultLocalMap = composer.currentCompositionLocalMap
                val resultMaterialized = composer.materialize(resultModifier)
                val resultFactory = ComposeUiNode.Constructor
                sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(resultFactory)
                } else {
                    composer.useNode()
                }
                val resultUpdater = Updater<ComposeUiNode>(composer)
                resultUpdater.set(resultMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                resultUpdater.set(resultLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                resultUpdater.set(resultKeyHash, ComposeUiNode.SetCompositeKeyHash)
                resultUpdater.set(resultMaterialized, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
                val resultRowScope = RowScopeInstance
                sourceInformationMarkerStart(composer, 839540723, "C:MainActivity.kt#au4pd6")
                composer.startReplaceGroup(1412555497)
                sourceInformation(composer, "*974@46075L45")
                // Every mark takes weight 1, so the marks share the width equally. Three marks get
                // a third each, and an empty list leaves an empty row.
                for ((label, value) in segmentMarks) {
                    ResultCell(label, value, with(resultRowScope) { Modifier.weight(1.0f) }, 0L, composer, 0, 8)
                }
                composer.endReplaceGroup()
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                composer.endNode()
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
            } else {
                composer.startReplaceGroup(-553304590)
                sourceInformation(composer, "978@46257L11,979@46301L467,987@46793L24,988@46842L324")
                // Reads the theme's secondary colour once and converts its packed value to a Long.
                // The same value is passed to every segment cell and to IntervalBrackets, while
                // the other ResultCell calls pass 0L instead.
                val segmentColor = composeWith(composer, 0) { MaterialTheme.colorScheme }.secondary.value.toLong()
                val rowModifier = Modifier.fillMaxWidth()
                sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
                val rowMeasurePolicy = composeWith(composer, 0) { rowMeasurePolicy(Arrangement.Start, Alignment.Top) }
                sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val rowKeyHash = composer.compoundKeyHash
                val rowLocalMap = composer.currentCompositionLocalMap
                val rowMaterialized = composer.materialize(rowModifier)
                val rowFactory = ComposeUiNode.Constructor
                sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(rowFactory)
                } else {
                    composer.useNode()
                }
                val rowUpdater = Updater<ComposeUiNode>(composer)
                rowUpdater.set(rowMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                rowUpdater.set(rowLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                rowUpdater.set(rowKeyHash, ComposeUiNode.SetCompositeKeyHash)
                rowUpdater.set(rowMaterialized, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
                val rowScope = RowScopeInstance
                sourceInformationMarkerStart(composer, 935058645, "C980@46420L18,980@46360L78,981@46467L27,985@46715L27:MainActivity.kt#au4pd6")
                // The number takes weight 2 and is followed by a spacer of weight 1. Each segment
                // cell then takes weight 2, and a closing spacer takes weight 1. With two segments
                // the total weight is 2 + 1 + 4 + 1 = 8, so the number and each segment get a
                // quarter of the width.
                val numberModifier = with(rowScope) { Modifier.weight(2.0f) }
                sourceInformationMarkerStart(composer, 30164738, "CC(remember):MainActivity.kt#9igjgp")
                val measurementChanged = composer.changed(measurement)
                var selectHandler = composer.rememberedValue()
                if (measurementChanged || selectHandler === Composer.Empty) {
                    // This branch selects through SelectMeasurementTapAction, unlike the
                    // SelectMeasurementAction used in the other layout.
                    selectHandler = SelectMeasurementTapAction(measurement, selectedDelegate)
                    composer.updateRememberedValue(selectHandler)
                }
                @Suppress("UNCHECKED_CAST")
                val onSelect = selectHandler as () -> Unit
                sourceInformationMarkerEnd(composer)
                MeasurementNumber(measurementNumber, measurement.surname, numberModifier, onSelect, composer, 0)
                composeWith(composer, 0) { Spacer(with(rowScope) { Modifier.weight(1.0f) }) }
                composer.startReplaceGroup(30168799)
                sourceInformation(composer, "*983@46603L53")
                // Unlike the split marks, segment results are requested only in this layout. Their
                // loop has its own replace group so the number of cells can change between passes.
                for ((label, value) in activity.segmentResults(measurement)) {
                    ResultCell(label, value, with(rowScope) { Modifier.weight(2.0f) }, segmentColor, composer, 0, 0)
                }
                composer.endReplaceGroup()
                composeWith(composer, 0) { Spacer(with(rowScope) { Modifier.weight(1.0f) }) }
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                composer.endNode()
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                // Drawn between the segment row and the result row, outside both Row nodes, in the
                // same colour as the segment cells.
                IntervalBrackets(segmentColor, composer, 0)

                val resultModifier = Modifier.fillMaxWidth()
                sourceInformationMarkerStart(composer, 844473419, "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo")
                val resultMeasurePolicy = composeWith(composer, 0) { rowMeasurePolicy(Arrangement.Start, Alignment.Top) }
                sourceInformationMarkerStart(composer, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
                val resultKeyHash = composer.compoundKeyHash
                val resultLocalMap = composer.currentCompositionLocalMap
                val resultMaterialized = composer.materialize(resultModifier)
                val resultFactory = ComposeUiNode.Constructor
                sourceInformationMarkerStart(composer, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
                if (composer.applier !is Applier<*>) {
                    invalidApplier()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(resultFactory)
                } else {
                    composer.useNode()
                }
                val resultUpdater = Updater<ComposeUiNode>(composer)
                resultUpdater.set(resultMeasurePolicy, ComposeUiNode.SetMeasurePolicy)
                resultUpdater.set(resultLocalMap, ComposeUiNode.SetResolvedCompositionLocals)
                resultUpdater.set(resultKeyHash, ComposeUiNode.SetCompositeKeyHash)
                resultUpdater.set(resultMaterialized, ComposeUiNode.SetModifier)
                sourceInformationMarkerStart(composer, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
                val resultRowScope = RowScopeInstance
                sourceInformationMarkerStart(composer, -653291717, "C989@46901L68:MainActivity.kt#au4pd6")
                // The start cell and each split mark all take weight 1. With three marks, each of
                // the four cells gets a quarter of the row.
                ResultCell(activity.getString(R.string.ui_start), startTime, with(resultRowScope) { Modifier.weight(1.0f) }, 0L, composer, 0, 8)
                composer.startReplaceGroup(-1683638688)
                sourceInformation(composer, "*991@47065L45")
                for ((label, value) in segmentMarks) {
                    ResultCell(label, value, with(resultRowScope) { Modifier.weight(1.0f) }, 0L, composer, 0, 8)
                }
                composer.endReplaceGroup()
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                composer.endNode()
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerEnd(composer)
                composer.endReplaceGroup()
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // Closes the Column node after whichever branch ran. Both branches leave the composer
            // at the same nesting depth, so this end matches the node started for the Column.
            composer.endNode()
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerEnd(composer)
            // The divider is emitted after the Column is closed, so it sits below the item's
            // content rather than inside it.
            composeWith(composer, 0) { HorizontalDivider() }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When the inputs are unchanged, the previously emitted content for this group is kept
            // as it was.
            composer.skipToGroupEnd()
        }
    }
}
