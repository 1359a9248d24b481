package app.data.repository

import app.data.repository.remote.BooleanCallback

/**
 * hsAiRepository is a plain constructor parameter, not a property, so it is not kept.
 */
class AiRepositoryHolder(
    hsAiRepository: BooleanCallback,
)
