/*
 * Declares DataItem, a class with no members and no behaviour.
 */
package com.elvolia

class DataItem
