/*
 * Sorts a flat list of trophies into per-type lists, then repackages them as display groups. The
 * secondary constructor fills the ten lists once by matching each trophy's type. getListByCategory
 * and getListBySkillsCategory read those lists and wrap them in TrophyGroupItem objects, with
 * custom trophies further split by custom name. Items for the fixed types hold the field lists
 * themselves, so later changes to a field show up in those items.
 */
package pt.talvenor.bravon.core.kit.domain.entity

class TrophyGroups() {
    var scores = arrayListOf<Trophy>()
    var points = arrayListOf<Trophy>()
    var winner = arrayListOf<Trophy>()
    var stimulus = arrayListOf<Trophy>()
    var topplayer = arrayListOf<Trophy>()
    var elearning1 = arrayListOf<Trophy>()
    var elearning2 = arrayListOf<Trophy>()
    var elearning3 = arrayListOf<Trophy>()
    var elearning4 = arrayListOf<Trophy>()
    var custom = arrayListOf<Trophy>()


    /**
     * Each trophy goes into the first list whose type matches. A null type is compared as an empty
     * string, and a trophy matching no type is dropped, so the input can hold more trophies than
     * all lists together.
     */
    constructor(list: List<Trophy>) : this() {
        list.forEach {

            when {
                Trophy.TYPE.SCORES.equal(it.type ?: "") -> {
                    scores.add(it)
                }
                Trophy.TYPE.POINTS.equal(it.type ?: "") -> {
                    points.add(it)
                }
                Trophy.TYPE.WINNER.equal(it.type ?: "") -> {
                    winner.add(it)
                }
                Trophy.TYPE.STIMULUS.equal(it.type ?: "") -> {
                    stimulus.add(it)
                }
                Trophy.TYPE.TOP_PLAYER.equal(it.type ?: "") -> {
                    topplayer.add(it)
                }
                Trophy.TYPE.ELEARNING_1.equal(it.type ?: "") -> {
                    elearning1.add(it)
                }
                Trophy.TYPE.ELEARNING_2.equal(it.type ?: "") -> {
                    elearning2.add(it)
                }
                Trophy.TYPE.ELEARNING_3.equal(it.type ?: "") -> {
                    elearning3.add(it)
                }
                Trophy.TYPE.ELEARNING_4.equal(it.type ?: "") -> {
                    elearning4.add(it)
                }
                Trophy.TYPE.CUSTOM.equal(it.type ?: "") -> {
                    custom.add(it)
                }
            }
        }
    }

    /**
     * Always returns the five fixed groups first, in this order and even when empty, followed by
     * zero or more custom groups.
     */
    fun getListByCategory(): ArrayList<TrophyGroupItem>  {
        val trophies = arrayListOf<TrophyGroupItem>()
        trophies.add(TrophyGroupItem(Trophy.TYPE.SCORES.type, scores))
        trophies.add(TrophyGroupItem(Trophy.TYPE.POINTS.type, points))
        trophies.add(TrophyGroupItem(Trophy.TYPE.WINNER.type, winner))
        trophies.add(TrophyGroupItem(Trophy.TYPE.STIMULUS.type, stimulus))
        trophies.add(TrophyGroupItem(Trophy.TYPE.TOP_PLAYER.type, topplayer))

        // one item per custom trophy name, using the icon of the first trophy in the group
        val groups = custom.toList().groupBy { it.trophyCustom?.name }
        // Keys follow first-appearance order in custom, and trophies without a custom name share
        // one null key, giving an item with a null subType. For example, names A, B, A yield two
        // items: A with two trophies, B with one.
        for(k in groups.keys){
            // Every member of this group was keyed by k, so the predicate always holds and first
            // never throws here.
            val trophy = groups.get(k)!!.first { it.trophyCustom?.name == k }
            // The group is copied into a new ArrayList, unlike the fixed types, which pass the
            // field list itself.
            trophies.add(TrophyGroupItem(Trophy.TYPE.CUSTOM.type,k, trophy.trophyCustom?.icon, ArrayList(groups.get(k)) ))
        }
        return trophies
    }

    /**
     * Always exactly four items, empty lists included; custom trophies never appear here.
     */
    fun getListBySkillsCategory(): ArrayList<TrophyGroupItem> {
        val trophies = arrayListOf<TrophyGroupItem>()
        trophies.add(TrophyGroupItem(Trophy.TYPE.ELEARNING_1.type, elearning1))
        trophies.add(TrophyGroupItem(Trophy.TYPE.ELEARNING_2.type, elearning2))
        trophies.add(TrophyGroupItem(Trophy.TYPE.ELEARNING_3.type, elearning3))
        trophies.add(TrophyGroupItem(Trophy.TYPE.ELEARNING_4.type, elearning4))
        return trophies
    }


    /**
     * subType and icon are set only by the four-argument constructor and stay null for items built
     * from the fixed types.
     */
    open class TrophyGroupItem(){
        var trophies: ArrayList<Trophy> =  arrayListOf()
        var type: String? = null
        var subType: String? = null
        var icon: ImageServer? = null

        constructor(type: String?, trophies: ArrayList<Trophy>): this(){
            this.type = type
            this.trophies = trophies
        }

        constructor(type: String?, subType: String?, icon: ImageServer?, trophies: ArrayList<Trophy>): this(){
            this.type = type
            this.subType = subType
            this.icon = icon
            this.trophies = trophies
        }
    }

}
