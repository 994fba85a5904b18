// Runs at Maven's initialize phase (gmavenplus): puts the classes of each resolved AAR on the class
// paths, then compiles the resources with Debian's aapt into R.java and the resource apk.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def resDirs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}.${a.artifactId}-${a.version}")
    if (!dir.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().findAll { !it.directory }.each { e ->
            def out = new File(dir, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << zip.getInputStream(e) }
        }
        zip.close()
        // aapt v1 rejects <id name="x"/> in values.xml, and knows no android:lStar (API 31): a local
        // attribute of the same R field name stands in for it.
        def resDir = new File(dir, 'res')
        if (resDir.isDirectory()) resDir.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                def text = f.text
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                        .replace('<attr name="android:lStar"/>', '<attr format="float" name="android_lStar"/>')
                if (fixed != text) f.text = fixed
            }
        }
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        // An AAR without classes still needs a jar for the class path.
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    def handler = new DefaultArtifactHandler('aar')
    handler.addedToClasspath = true
    handler.language = 'java'
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
}

def gen = new File(target, 'generated-sources/aapt')
gen.mkdirs()
new File(target, 'native').mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml",
           '-I', project.properties['framework.res'],
           '-S', "${project.basedir}/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(project.basedir, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['-J', gen.path,
        '--extra-packages', 'androidx.appcompat:androidx.appcompat.resources:androidx.savedstate:' +
        'androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.core:androidx.fragment:' +
        'com.google.android.gms.base:com.google.android.gms.common',
        '-F', new File(target, 'app-resources.ap_').path]
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) {
    throw new IllegalStateException("aapt failed:\n" + err)
}
// For quick javac checks outside Maven.
new File(target, 'classpath.txt').text = project.artifacts.collect { it.file.path }.join(File.pathSeparator)
