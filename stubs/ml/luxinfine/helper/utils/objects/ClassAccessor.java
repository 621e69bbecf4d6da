// Stand-in for the helper library's ClassAccessor: only a parameter type, the mod reads nothing from it.
package ml.luxinfine.helper.utils.objects;

public class ClassAccessor {
}
