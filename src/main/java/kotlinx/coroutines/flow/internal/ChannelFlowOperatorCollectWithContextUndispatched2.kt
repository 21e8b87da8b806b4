package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

// The operator this block hands the collector to is never set, so it always fails.
internal suspend fun <S, T> ChannelFlowOperator<S, T>.ChannelFlowOperatorCollectWithContextUndispatched2(
    collector: FlowCollector<T>) {
    // Callers always get this exception; nothing reaches the collector first.
    throw NullPointerException()
}
