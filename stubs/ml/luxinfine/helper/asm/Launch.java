// Stand-in for the game and the helper library's part in it: loads the game's classes through a
// mod's ASMTransformer before they are defined, then starts the game.
package ml.luxinfine.helper.asm;

import java.io.IOException;
import java.util.Arrays;

import ml.luxinfine.helper.utils.objects.ClassAccessor;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

public class Launch extends ClassLoader {
    private final ASMTransformer transformer;

    public Launch(ASMTransformer transformer) {
        // The JDK's loader is the parent, so every class on the classpath comes to findClass.
        super(Launch.class.getClassLoader().getParent());
        this.transformer = transformer;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        // The mod, the helper library and ASM are shared with the launcher, not transformed.
        if (name.startsWith("ml.luxinfine.") || name.startsWith("org.objectweb.asm.")) {
            return Launch.class.getClassLoader().loadClass(name);
        }
        try {
            ClassReader reader = new ClassReader(name);
            ClassNode node = new ClassNode();
            reader.accept(node, 0);
            boolean[] modified = {false};
            transformer.transform(name, new ClassAccessor(), node, () -> modified[0] = true);
            byte[] bytes = reader.b;
            if (modified[0]) {
                // The shuffle rewrite needs a deeper stack.
                ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                node.accept(writer);
                bytes = writer.toByteArray();
            }
            return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
            throw new ClassNotFoundException(name, e);
        }
    }

    /** Arguments: the transformer's class name, the game's main class, then the game's own. */
    public static void main(String[] args) throws Exception {
        ASMTransformer transformer = (ASMTransformer) Class.forName(args[0]).newInstance();
        new Launch(transformer).loadClass(args[1]).getMethod("main", String[].class)
                .invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
    }
}
