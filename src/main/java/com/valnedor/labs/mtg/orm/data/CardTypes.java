/*
 * The seven card categories that CardUtil.getCardType can return.
 */
package com.valnedor.labs.mtg.orm.data;

public enum CardTypes {
    LAND,
    CREATURE,
    INSTANT,
    SORCERY,
    ENCHANTMENT,
    ARTIFACT,
    PLANESWALKER
}
