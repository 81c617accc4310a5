// Reads a playlist page: pl_par takes {html} and returns the JSON text
// {"results":[{id,title,user,image,duration}...],"nextPageUrl":...}; nextPageUrl is left out on the
// last page. Plain ES5 string/regex code.
function pp_un(s) {
    return s.replace(/&lt;/g, '<').replace(/&gt;/g, '>').replace(/&quot;/g, '"').replace(/&#39;/g, "'").replace(/&amp;/g, '&');
}
function pp_get(s, re) { var m = re.exec(s); return m ? pp_un(m[1]) : ''; }
function pp_time(s) {
    var p = s.split(':'), t = 0;
    for (var i = 0; i < p.length; i++) { t = t * 60 + (parseInt(p[i], 10) || 0); }
    return t;
}
function pl_par(o) {
    var parts = o.html.split('<tr class="pl-video'), out = {results: []};
    for (var i = 1; i < parts.length; i++) {
        var s = parts[i];
        out.results.push({id: pp_get(s, /data-video-id="([^"]*)"/), title: pp_get(s, /data-title="([^"]*)"/),
            user: pp_get(s, /pl-video-owner"><a [^>]*>([^<]*)</), image: pp_get(s, /data-thumb="([^"]*)"/),
            duration: pp_time(pp_get(s, /class="timestamp"><span>([^<]*)</))});
    }
    var next = pp_get(o.html, /data-uix-load-more-href="([^"]*)"/);
    if (next) { out.nextPageUrl = next; }
    return JSON.stringify(out);
}
