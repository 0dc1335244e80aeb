// Android build steps that Maven lacks, run at initialize: each AAR is unpacked and its classes.jar
// put on the class paths; aapt makes R (app and libraries) and the resources apk; Robolectric gets
// its test_config.properties; kapt gets the annotation processor path.
import java.util.zip.ZipFile

def base = project.basedir.path
def target = project.build.directory
def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { aar ->
    def dir = new File("$target/aar/${aar.groupId}/${aar.artifactId}")
    if (!dir.exists()) {
        def zip = new ZipFile(aar.file)
        zip.entries().findAll { !it.directory }.each { entry ->
            def out = new File(dir, entry.name)
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(entry).bytes
        }
        zip.close()
    }
    aar.file = new File(dir, 'classes.jar')
    aar.artifactHandler.addedToClasspath = true
    def res = new File(dir, 'res')
    if (res.list()) {
        resDirs << res.path
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def rDir = new File("$target/generated-sources/r")
rDir.mkdirs()
def kaptDir = new File("$target/kapt-out")
kaptDir.deleteDir()
kaptDir.mkdirs()
def apk = "$target/resources.apk"
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
               '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', "$base/src/main/res"] +
        resDirs.collectMany { ['-S', it] } +
        ['-A', "$base/src/main/assets", '-J', rDir.path, '--extra-packages', packages.join(':'), '-F', apk]
def process = command.execute()
process.waitForProcessOutput(System.out, System.err)
if (process.exitValue() != 0) throw new RuntimeException("aapt failed: ${command.join(' ')}")
project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(kaptDir.path)

def config = new File("$target/test-classes/com/android/tools/test_config.properties")
config.parentFile.mkdirs()
config.text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\n" +
        "android_resource_apk=$apk\nandroid_custom_package=com.sydanex.grammar.be\n"

project.properties['kapt.apclasspath'] = project.artifacts
        .findAll { a -> a.dependencyTrail.any { it.contains('butterknife-compiler') } }
        .collect { "plugin:org.jetbrains.kotlin.kapt3:apclasspath=${it.file.path}" }.join(',')
