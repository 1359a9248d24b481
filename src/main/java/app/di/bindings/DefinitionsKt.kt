package app.di.bindings

import org.koin.dsl.module

val primaryDefinition = module {
    single(definition = FactoryOne)
}
val secondaryDefinition = module {
    single(definition = FactoryTwo)
    single(definition = FactoryThree)
    single(definition = FactoryFour)
    single(definition = FactoryFive)
}
/**
 * Load both modules together, because FactoryOne needs BooleanCallback from secondaryDefinition.
 */
val definitions = listOf(primaryDefinition, secondaryDefinition)
