package example;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Stand-in for the Java 8 runtime that JMF 2.1.1e was made for: JMF's player
 * control panels call java.awt.Component.getPeer(), which Java 9 removed.
 * This writes this JDK's own java.awt.Component with that method added back
 * as Java 8 had it (return peer;), into the folder given, for
 * --patch-module java.desktop=FOLDER.
 */
public class Java8AwtPatch extends ClassVisitor {

    Java8AwtPatch(ClassVisitor next) {
        super(Opcodes.ASM9, next);
    }

    @Override
    public void visitEnd() {
        MethodVisitor method = cv.visitMethod(Opcodes.ACC_PUBLIC | Opcodes.ACC_DEPRECATED,
                "getPeer", "()Ljava/awt/peer/ComponentPeer;", null, null);
        method.visitCode();
        method.visitVarInsn(Opcodes.ALOAD, 0);
        method.visitFieldInsn(Opcodes.GETFIELD, "java/awt/Component", "peer",
                "Ljava/awt/peer/ComponentPeer;");
        method.visitInsn(Opcodes.ARETURN);
        method.visitMaxs(1, 1);
        method.visitEnd();
        super.visitEnd();
    }

    public static void main(String[] args) throws IOException {
        ClassReader reader = new ClassReader(Files.readAllBytes(
                Paths.get(URI.create("jrt:/java.desktop/java/awt/Component.class"))));
        ClassWriter writer = new ClassWriter(reader, 0);
        reader.accept(new Java8AwtPatch(writer), 0);
        File out = new File(args[0], "java/awt/Component.class");
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), writer.toByteArray());
    }
}
