/*
 * Collects definitions under one qualifier and turns them into a c_2 built from that same
 * qualifier. register first passes the options onto the definition, then adds it. Equality and
 * hash code depend only on the qualifier, so two scopes with different definitions but equal
 * qualifiers compare equal.
 */
package app.di.dsl

import b70.b_2
import b70.e_2
import h70.a_2
import j70.c_2

class Scope(val qualifier: a_2) {

    /**
     * Being a hash set, a definition equal to one already held is not added twice.
     */
    val definitions = hashSetOf<b_2<*>>()

    private fun applyOptions(definition: b_2<*>, options: e_2) {
        definition.g().run {
            c(options.b())
            d(options.a())
        }
    }

    /**
     * Fills the new factory with whatever definitions are registered at the moment of the call.
     */
    fun createInstanceFactory(): c_2 {
        val factory = c_2(qualifier)
        factory.a().addAll(definitions)
        return factory
    }

    fun <T> register(
        definition: b_2<T>,
        options: e_2
    ) {
        applyOptions(definition, options)
        definitions.add(definition)
    }

    override fun toString(): String = "Scope['$qualifier']"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Scope) return false
        if (qualifier != other.qualifier) return false
        return true
    }

    override fun hashCode(): Int {
        return qualifier?.hashCode() ?: 0
    }
}
